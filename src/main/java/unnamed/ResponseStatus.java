/*
 * A list that holds one code derived from the status.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Extended result of a request the terminal did not take: 0 send failure (105), 1 no
 * acknowledgement (106), 2 sent and waiting for the answer (104).
 */
public final class ResponseStatus extends ArrayList<Integer> {
    public ResponseStatus(int status) {
        super(1);
        // 0 gives 105, 1 gives 106, and any other status, such as 2 or 9, gives 104.
        add(status == 0 ? 105 : status == 1 ? 106 : 104);
    }
}
