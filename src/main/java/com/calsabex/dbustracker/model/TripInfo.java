package com.calsabex.dbustracker.model;

/**
 * The current trip: start and end times in milliseconds and the students on board.
 */
public class TripInfo {
    private Long start;
    private Long end;
    private int total;

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
