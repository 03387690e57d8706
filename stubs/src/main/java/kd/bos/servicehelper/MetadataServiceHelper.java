// Stand-in for the platform's MetadataServiceHelper: entity types from the stand-in metadata files.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return Metadata.get(entity);
    }
}
