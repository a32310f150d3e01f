/*
 * Holds an operator's circle index, operator index and code, all starting as null.
 */
package unnamed;

public final class OperatorInfo {
    public String circleIndex;
    public String operatorIndex;
    public String code = null;

    public OperatorInfo() {
        this.circleIndex = null;
        this.operatorIndex = null;
    }
}
