/*
 * An immutable type code with an optional payload that setTargetId fills after construction; an
 * event never given one carries null data.
 */
package event;

/**
 * The app-wide message posted on the EventBus. The type says what happened (1002 task added, 1003
 * task saved, 1005 task deleted, 1006/1007/1008 category added/deleted/saved, 1011 data loaded,
 * 1015 load failed, 1012 sync, 1013 time format, 1014 calendar events, 104 finish changed);
 * data carries the id of the task concerned when there is one, as a Long.
 */
public class BillingEvent {
    private final int type;
    private Object data;

    public BillingEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * The long is boxed to a Long, so receivers cast getData back to Long.
     */
    public void setTargetId(long targetId) {
        this.data = targetId;
    }
}
