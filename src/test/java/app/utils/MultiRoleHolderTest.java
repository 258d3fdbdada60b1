package app.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiRoleHolderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileLockIsHeldUntilUnlocked() {
        MultiRoleHolder lock = MultiRoleHolder.acquireLock(context);
        assertNotNull(lock);
        assertNull(MultiRoleHolder.acquireLock(context));
        lock.unlock();
        MultiRoleHolder again = MultiRoleHolder.acquireLock(context);
        assertNotNull(again);
        again.unlock();
    }
}
