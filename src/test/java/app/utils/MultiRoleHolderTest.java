/*
 * Exercises MultiRoleHolder, whose role depends on the constructor and its arguments, under
 * Robolectric with the application context. Each test builds one role and checks it through public
 * behaviour: a file lock, a toString builder, a FieldSpec builder, lookups of manifest meta-data
 * and string resources, a context factory, a cached availability check, messenger choice by binder
 * descriptor, a reflective proxy, failing pending results, resending a redirected request, a
 * cached Gservices read and saving URI sources. The Gservices test registers CountingProvider over
 * GservicesProvider so it can count the queries that really reach the provider.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import annotations.Tag;
import annotations.TagValue;
import api.ApiFeature;
import com.example.fab_mobile.R;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.Gservices;
import com.google.android.gms.internal.measurement.GservicesContext;
import com.google.android.gms.internal.measurement.GservicesContract;
import errors.StatusException;
import gservices.GservicesProvider;
import encoding.FieldSpec;
import messaging.CompatMessenger;
import messaging.RpcClient;
import provider.ValueProvider;
import runtime.ConfiguredContext;
import runtime.ContextConfig;
import tasks.AsyncResult;
import tasks.AsyncResultSource;
import tracking.TrackingService;
import tracking.TrackingStore;
import tracking.UriSourceEntry;
import tracking.UriSourceTask;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiRoleHolderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileLockIsHeldUntilUnlocked() {
        // A second acquire while the first lock is held gives null rather than waiting or
        // throwing; after unlock the lock can be taken again.
        MultiRoleHolder lock = MultiRoleHolder.acquireLock(context);
        assertNotNull(lock);
        assertNull(MultiRoleHolder.acquireLock(context));
        lock.unlock();
        MultiRoleHolder again = MultiRoleHolder.acquireLock(context);
        assertNotNull(again);
        again.unlock();
    }

    @Test
    public void toStringListsAddedPairsInOrder() {
        // add takes the value first and the name second: add(1, "a") prints as a=1, after the
        // simple class name of the wrapped object.
        MultiRoleHolder helper = new MultiRoleHolder(new StringBuilder());
        helper.add(1, "a");
        helper.add(2, "b");
        assertEquals("StringBuilder{a=1, b=2}", helper.toString());
        // A null object is rejected at construction.
        assertThrows(NullPointerException.class, () -> new MultiRoleHolder((Object) null));
    }

    @Test
    public void fieldSpecKeepsLastTagAndIgnoresLaterOnes() {
        // With no tag the built spec's properties are empty. Tags are keyed by their class, so the
        // second TagValue replaces the first, and a tag added after build does not reach the spec
        // already built.
        MultiRoleHolder builder = new MultiRoleHolder(0, "name");
        assertTrue(builder.build().properties.isEmpty());
        TagValue first = new TagValue();
        TagValue second = new TagValue();
        builder.withTag(first);
        builder.withTag(second);
        FieldSpec spec = builder.build();
        builder.withTag(first);
        assertEquals("name", spec.name);
        assertEquals(Map.of(Tag.class, second), spec.properties);
    }

    @Test
    public void backendFactoryComesFromManifestMetaData() {
        // The backend factory named "cct" is read from the manifest meta-data, and each lookup
        // creates a new instance; a name with no entry gives null.
        MultiRoleHolder registry = new MultiRoleHolder(context, 0, null);
        CctBackendFactory factory = registry.getBackendFactory("cct");
        assertNotNull(factory);
        assertNotSame(factory, registry.getBackendFactory("cct"));
        assertNull(registry.getBackendFactory("gcs"));
    }

    @Test
    public void stringIsFoundByName() {
        // Looks a string resource up by its name; an unknown name gives null instead of throwing.
        MultiRoleHolder strings = new MultiRoleHolder(context);
        assertEquals(context.getString(R.string.common_google_play_services_unknown_issue),
                strings.getString("common_google_play_services_unknown_issue"));
        assertNull(strings.getString("no_such_string"));
    }

    @Test
    public void factoryBuildsNewConfiguredContextEachCall() {
        ContextConfig config = new ContextConfig();
        // get builds a new ConfiguredContext from the two providers each time it is called.
        MultiRoleHolder factory = new MultiRoleHolder((ValueProvider) () -> context, 0, (ValueProvider) () -> config);
        ConfiguredContext built = (ConfiguredContext) factory.get();
        assertSame(context, built.context);
        assertSame(config, built.config);
        assertNotSame(built, factory.get());
    }

    @Test
    public void availabilityIsCachedPerVersion() {
        MultiRoleHolder cache = new MultiRoleHolder();
        // Trace: before installing, 50 gives 1. With version code 100 installed, 50 still gives
        // its earlier 1, 100 gives 0 and 200 gives 2. After removal, 100 and even 80, never asked
        // before, give 0 and 200 still gives 2, but 300 is checked afresh and gives 1.
        assertEquals(1, cache.checkAvailability(context, new ApiFeature(50)));
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.setLongVersionCode(100);
        shadowOf(context.getPackageManager()).installPackage(services);
        assertEquals(1, cache.checkAvailability(context, new ApiFeature(50)));
        assertEquals(0, cache.checkAvailability(context, new ApiFeature(100)));
        assertEquals(2, cache.checkAvailability(context, new ApiFeature(200)));
        shadowOf(context.getPackageManager()).removePackage("com.google.android.gms");
        assertEquals(0, cache.checkAvailability(context, new ApiFeature(100)));
        assertEquals(0, cache.checkAvailability(context, new ApiFeature(80)));
        assertEquals(2, cache.checkAvailability(context, new ApiFeature(200)));
        assertEquals(1, cache.checkAvailability(context, new ApiFeature(300)));
        // A null context or feature throws NullPointerException.
        assertThrows(NullPointerException.class, () -> cache.checkAvailability(null, new ApiFeature(1)));
        assertThrows(NullPointerException.class, () -> cache.checkAvailability(context, null));
    }

    @Test
    public void binderDescriptorPicksMessenger() {
        // The descriptor attached to the binder decides the role: the platform IMessenger
        // descriptor fills first with a Messenger, IMessengerCompat fills second with a
        // CompatMessenger around the same binder, and any other descriptor throws RemoteException.
        Binder platform = new Binder();
        platform.attachInterface(null, "android.os.IMessenger");
        MultiRoleHolder holder = new MultiRoleHolder(platform);
        assertTrue(holder.first instanceof Messenger);
        assertNull(holder.second);
        Binder compat = new Binder();
        compat.attachInterface(null, "com.google.android.gms.iid.IMessengerCompat");
        holder = new MultiRoleHolder(compat);
        assertNull(holder.first);
        assertSame(compat, ((CompatMessenger) holder.second).binder);
        Binder other = new Binder();
        other.attachInterface(null, "other");
        assertThrows(RemoteException.class, () -> new MultiRoleHolder(other));
    }

    @Test
    public void safeBrowsingProxyReachesHandler() {
        List<Object> calls = new ArrayList<>();
        // Records the method name and first argument so the test sees what the proxy forwarded.
        InvocationHandler handler = (Object proxy, Method method, Object[] args) -> {
            calls.add(method.getName());
            calls.add(args[0]);
            return null;
        };
        ((SafeBrowsingResponseBoundaryInterface) new MultiRoleHolder(handler).second).proceed(true);
        // second is a proxy of SafeBrowsingResponseBoundaryInterface; proceed(true) reaches the
        // handler as "proceed" with true.
        assertEquals(List.of("proceed", true), calls);
    }

    @Test
    public void pendingSourcesFailAndLeaveTheMap() {
        // second maps each pending source to a flag; failPending(false, ...) fails only sources
        // flagged true and failPending(true, ...) fails all of them, each with a StatusException
        // carrying the given Status.
        MultiRoleHolder pending = new MultiRoleHolder(16);
        Map<AsyncResultSource, Boolean> sources = (Map) pending.second;
        AsyncResultSource marked = new AsyncResultSource();
        AsyncResultSource unmarked = new AsyncResultSource();
        sources.put(marked, true);
        sources.put(unmarked, false);
        // Each done listener ties a source to pending; the assertions below expect a failed source
        // to be gone from the map afterwards.
        marked.result.addDoneListener(new MultiRoleHolder(marked, 0, pending));
        unmarked.result.addDoneListener(new MultiRoleHolder(unmarked, 0, pending));
        Status status = new Status(8);
        pending.failPending(false, status);
        assertSame(status, ((StatusException) marked.result.error()).status);
        assertNull(unmarked.result.error());
        assertEquals(Map.of(unmarked, false), sources);
        pending.failPending(true, status);
        assertSame(status, ((StatusException) unmarked.result.error()).status);
        assertTrue(sources.isEmpty());
    }

    @Test
    public void replyNamingMessengerIsSentAgain() {
        Bundle request = new Bundle();
        List<Bundle> sent = new ArrayList<>();
        AsyncResultSource second = new AsyncResultSource();
        // The RpcClient records each request and answers with second's result, which stays pending
        // until second.succeed.
        MultiRoleHolder resend = new MultiRoleHolder((RpcClient) rpc -> {
            sent.add(rpc);
            return second.result;
        }, 0, request);
        Bundle redirect = new Bundle();
        redirect.putString("google.messenger", "x");
        // A reply holding a google.messenger entry makes map send the original request again and
        // follow the new result: not done at first, then holding reply once second succeeds.
        AsyncResult mapped = (AsyncResult) resend.map(done(redirect));
        assertEquals(List.of(request), sent);
        assertTrue(!mapped.succeeded());
        Bundle reply = new Bundle();
        second.succeed(reply);
        assertSame(reply, mapped.value());
        AsyncResult plain = done(new Bundle());
        // A reply without that entry, or a failed result, is returned as it is and nothing more is
        // sent, so sent still has one request.
        assertSame(plain, resend.map(plain));
        AsyncResultSource failed = new AsyncResultSource();
        failed.fail(new Exception());
        assertSame(failed.result, resend.map(failed.result));
        assertEquals(1, sent.size());
    }

    private static AsyncResult done(Bundle reply) {
        AsyncResultSource source = new AsyncResultSource();
        source.succeed(reply);
        return source.result;
    }

    /**
     * Counts the queries that reach the provider, so the test can tell cached reads from real
     * ones.
     */
    public static class CountingProvider extends GservicesProvider {
        int queries;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            queries++;
            return super.query(uri, projection, selection, args, sort);
        }
    }

    @Test
    public void gservicesValuesAreCachedUntilChanged() {
        MultiRoleHolder key = new MultiRoleHolder(new GservicesContext(context), 0, "key");
        // With no provider registered the read gives null and leaves no "key" entry in
        // Gservices.CACHE, so this null is not served from the cache later.
        assertNull(key.loadValue());
        assertTrue(!Gservices.CACHE.values.containsKey("key"));
        CountingProvider provider = Robolectric.setupContentProvider(CountingProvider.class, GservicesContract.CONTENT_URI.getAuthority());
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(GservicesContract.CONTENT_URI, values("v1"));
        // Query count: one for v1, whose second read is cached; one after update notifies the Uri
        // and v2 is read; one for missing, whose null is cached too; three in all.
        assertEquals("v1", key.loadValue());
        assertEquals("v1", key.loadValue());
        assertEquals(1, provider.queries);
        resolver.update(GservicesContract.CONTENT_URI, values("v2"), null, null);
        assertEquals("v2", key.loadValue());
        MultiRoleHolder missing = new MultiRoleHolder(new GservicesContext(context), 0, "missing");
        assertNull(missing.loadValue());
        assertNull(missing.loadValue());
        assertEquals(3, provider.queries);
    }

    /**
     * The "key" and "value" columns that GservicesProvider's insert and update read.
     */
    private static ContentValues values(String value) {
        ContentValues values = new ContentValues();
        values.put("key", "key");
        values.put("value", value);
        return values;
    }

    @Test
    public void uriSourcesPersistInStore() {
        TrackingService service = new TrackingService(new TrackingStore(context));
        UriSourceTask task = new UriSourceTask(service);
        // Source 1 is saved twice and the later timestamp, 300, replaces 100; a new TrackingStore
        // reads the same preferences, so the values come from storage.
        new MultiRoleHolder(new UriSourceEntry(1, 100), 0, task).saveUriSource();
        new MultiRoleHolder(new UriSourceEntry(2, 200), 0, task).saveUriSource();
        new MultiRoleHolder(new UriSourceEntry(1, 300), 0, task).saveUriSource();
        SparseArray sources = new TrackingStore(context).getUriSources();
        assertEquals(2, sources.size());
        assertEquals(300L, sources.get(1));
        assertEquals(200L, sources.get(2));
        // A service without a store fails with IllegalStateException, the exception
        // TrackingService.checkInitialized throws for a null store.
        MultiRoleHolder unset = new MultiRoleHolder(new UriSourceEntry(1, 1), 0, new UriSourceTask(new TrackingService(null)));
        assertThrows(IllegalStateException.class, unset::saveUriSource);
    }
}
