// Stand-in of the platform's form status.
package kd.bos.bill;

public enum OperationStatus {
    EDIT
}
