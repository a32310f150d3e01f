package unnamed;

/**
 * Lookup result. The indexes are spinner positions stored as strings and stay null until found.
 */
public final class OperatorInfo {
    public String operatorIndex;
    public String circleIndex;
    public String code = null;

    public OperatorInfo() {
        this.operatorIndex = null;
        this.circleIndex = null;
    }
}
