// Stand-in for the platform's IDataTransform: marker of a report data transform over algo DataSets.
package kd.bplat.scmc.report.core.tpl;

public interface IDataTransform {
}
