/*
 * Checks key lookup and fold order in a nested CombinedContext. The inner pair holds an old name
 * and the IO dispatcher, and the outer element is a newer name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;

public class CombinedContextTest {
    /**
     * Two CoroutineName entries share one key, so the test shows that the outer element wins over
     * the inner one.
     */
    private final CombinedContext context = new CombinedContext(
            new CombinedContext(new CoroutineName("old"), Dispatchers.getIO()), new CoroutineName("new"));

    @Test
    public void getFindsTheNewestElementForAKey() {
        assertEquals(new CoroutineName("new"), context.get(CoroutineName.Key));
        assertEquals(Dispatchers.getIO(), context.get(Dispatchers.getIO().getKey()));
    }

    @Test
    public void foldVisitsTheOldestElementFirst() {
        // fold starts with the innermost left element and ends with the outermost one, adding each
        // to the list it passes along.
        List<Object> visited = context.fold(new ArrayList<>(), (list, element) -> {
            list.add(element);
            return list;
        });
        assertEquals(Arrays.asList(new CoroutineName("old"), Dispatchers.getIO(), new CoroutineName("new")), visited);
    }
}
