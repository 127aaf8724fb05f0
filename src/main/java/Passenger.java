/**
 * One request: start and end are floor indexes 1..11, time is the arrival counter.
 */
class Passenger {
    private int id;
    /**
     * Higher values go first; SchedulingRulesTest expects priority 90 to be ordered ahead of 10.
     */
    private int priority;
    /**
     * The tests map floor index 1 to B4, 5 to F1 and 11 to F7.
     */
    private int start;
    private int end;
    private int elevatorId;
    /**
     * Among equal priorities, the lower time goes first.
     */
    private int time;

    public Passenger(int id, int priority, int start, int end, int elevatorId, int time) {
        this.id = id;
        this.priority = priority;
        this.start = start;
        this.end = end;
        this.elevatorId = elevatorId;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getElevatorId() {
        return elevatorId;
    }

    public int getTime() {
        return time;
    }
}
