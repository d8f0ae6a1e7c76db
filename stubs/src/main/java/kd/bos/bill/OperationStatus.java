/* Stand-in of the host platform's page status. */
package kd.bos.bill;

public enum OperationStatus {
    EDIT
}
