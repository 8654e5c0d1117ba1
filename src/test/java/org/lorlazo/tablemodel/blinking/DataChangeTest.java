/*
 * Tests the pooled DataChange cells. Each test starts from an empty pool, then checks the life a
 * change gets when taken or reused, that releasing 2001 changes leaves 2000 in the pool, and that
 * changes leave a DelayQueue in order of expiry.
 */
package org.lorlazo.tablemodel.blinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class DataChangeTest {

    @Before
    public void emptyThePool() {
        // Draining the pool here keeps one test's released changes from being handed back in the
        // next test.
        while (DataChange.size() > 0)
        {
            DataChange.getDataChange(0, 0);
        }
    }

    private static void assertLife(final long aLifeInMs, final DataChange aChange) {
        final long delay = aChange.getDelay(TimeUnit.MILLISECONDS);
        // Allows 100 ms for the time between creating the change and reading its delay, and the
        // delay must never exceed the life.
        assertTrue(delay + " ms left of " + aLifeInMs, delay > aLifeInMs - 100
                && delay <= aLifeInMs);
    }

    @Test
    public void aChangeLivesTheDefaultOrTheGivenLifeAlsoWhenReused() {
        assertLife(DataChange.DEFAULT_EXPIRATION_TIME_IN_MS, DataChange.getDataChange(1, 2));
        final DataChange change = DataChange.getDataChange(3, 4, 5000);
        assertLife(5000, change);
        assertEquals(DataChange.getDataChange(3, 4), change);

        DataChange.releaseDataChange(change);
        // The released change comes back for the next request, with its row and its life taken
        // from that request.
        assertSame(change, DataChange.getDataChange(1, 2));
        assertLife(DataChange.DEFAULT_EXPIRATION_TIME_IN_MS, change);
        assertEquals(1, change.getRow());
    }

    @Test
    public void aFullPoolDropsTheReleasedChange() {
        final List<DataChange> changes = new ArrayList<DataChange>();
        for (int i = 0; i <= 2000; i++)
        {
            changes.add(DataChange.getDataChange(i, 0));
        }
        for (final DataChange change : changes)
        {
            DataChange.releaseDataChange(change);
        }
        assertEquals(2000, DataChange.size());
    }

    @Test
    public void theChangeThatExpiresFirstLeavesTheDelayQueueFirst() throws Exception {
        final DelayQueue<DataChange> queue = new DelayQueue<DataChange>();
        queue.add(DataChange.getDataChange(0, 0, 10000));
        final DataChange shortLived = DataChange.getDataChange(0, 1, 20);
        queue.add(shortLived);
        assertSame(shortLived, queue.poll(500, TimeUnit.MILLISECONDS));
    }
}
