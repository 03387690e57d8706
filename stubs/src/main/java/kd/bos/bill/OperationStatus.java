// Stand-in for the platform's OperationStatus: the status a record is opened in.
package kd.bos.bill;

public enum OperationStatus {
    /**
     * Only VIEW is defined in this stub, while the platform's enum also has ADDNEW and EDIT.
     */
    VIEW
}
