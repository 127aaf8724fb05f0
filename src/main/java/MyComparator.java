/*
 * Puts higher priority first; on equal priority the smaller arrival time comes first.
 */
import java.util.Comparator;

public class MyComparator implements Comparator<Passenger> {
    @Override
    public int compare(Passenger o1, Passenger o2) {
        if(o1.getPriority() == o2.getPriority()){
            return o1.getTime() - o2.getTime();
        }
        return o2.getPriority() - o1.getPriority();
    }
}
