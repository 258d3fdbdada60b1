/*
 * Bundles several unrelated jobs into one holder: a cross-process file lock, a transport-backend
 * lookup from manifest metadata, a cached availability check, an RPC result mapper, a tree-walking
 * script evaluator with its handler registry, a cached settings read from a content provider, a
 * URI-source store writer, script event callbacks and a text builder for toString. The constructor
 * fixes kind and fills the untyped slots first and second, or leaves them null for a method to
 * fill lazily. Each method casts first and second to the types its job needs and never checks
 * kind. Calling a method on a holder built for a different job therefore fails in a cast instead
 * of being refused. Jobs that share a lifecycle are split across calls: acquireLock must be paired
 * with unlock, and add feeds toString.
 */
package app.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.webkit.SafeBrowsingResponse;

import androidx.lifecycle.NullChecks;
import androidx.lifecycle.ScriptEvent;

import annotations.Tag;
import annotations.TagValue;
import api.ApiFeature;
import api.DefaultResultMapper;
import availability.Availability;
import availability.DefaultAvailability;
import boundary.BoundaryProxies;
import checks.Preconditions;
import encoding.FieldSpec;
import errors.StatusException;
import inject.Factory;
import interpreter.Scope;
import messaging.CompatMessenger;
import messaging.DirectExecutor;
import messaging.RpcClient;
import params.ParamChecks;
import provider.ValueProvider;
import runtime.ConfiguredContext;
import runtime.ContextConfig;
import tasks.AsyncResult;
import tasks.AsyncResultSource;
import tasks.DoneListener;
import tasks.ResultMapper;
import tracking.TrackingCallback;
import tracking.TrackingService;
import tracking.TrackingStore;
import tracking.UriSourceEntry;
import tracking.UriSourceTask;

import com.example.fab_mobile.R;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.ArrayValue;
import com.google.android.gms.internal.measurement.BooleanValue;
import com.google.android.gms.internal.measurement.CallableValue;
import com.google.android.gms.internal.measurement.CategoryHandler;
import com.google.android.gms.internal.measurement.Command;
import com.google.android.gms.internal.measurement.CommandNode;
import com.google.android.gms.internal.measurement.ControlValue;
import com.google.android.gms.internal.measurement.EventState;
import com.google.android.gms.internal.measurement.EventValue;
import com.google.android.gms.internal.measurement.FunctionValue;
import com.google.android.gms.internal.measurement.Gservices;
import com.google.android.gms.internal.measurement.GservicesCache;
import com.google.android.gms.internal.measurement.GservicesContext;
import com.google.android.gms.internal.measurement.GservicesContract;
import com.google.android.gms.internal.measurement.GservicesException;
import com.google.android.gms.internal.measurement.GservicesObserver;
import com.google.android.gms.internal.measurement.LoopVariable;
import com.google.android.gms.internal.measurement.NumberValue;
import com.google.android.gms.internal.measurement.ObjectValue;
import com.google.android.gms.internal.measurement.PropertyHolder;
import com.google.android.gms.internal.measurement.ScriptUtils;
import com.google.android.gms.internal.measurement.StringValue;
import com.google.android.gms.internal.measurement.UndefinedValue;
import com.google.android.gms.internal.measurement.Value;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;

/**
 * Holder whose two fields take a different role depending on {@link #kind}.
 */
public final class MultiRoleHolder implements Factory, ResultMapper, DoneListener {
    /**
     * Fixed by the constructor that built the holder. Inside this class only toString reads it: 18
     * prints the collected attribute list, and any other value gives Object's default text. No
     * method compares kind before casting first or second, so each one relies on the caller having
     * built the matching kind.
     */
    public final int kind;
    /**
     * Typed only by use, and the type depends on the constructor. For example it holds the
     * SparseIntArray cache read by checkAvailability, the FileChannel closed by unlock, the
     * handler map searched by evaluate, the Resources used by getString, or the attribute list
     * used by add and toString.
     */
    public Object first;
    /**
     * Partner slot to first, also typed by use. getBackendFactory and withTag treat null here as
     * not yet built and store a new map on first use. evaluate uses it as the fallback handler for
     * unregistered names, and checkAvailability uses it as the checker consulted on a cache miss.
     */
    public Object second;

    /**
     * Builds the pairing used by checkAvailability. first is an empty SparseIntArray mapping a
     * minimum version to the last status found for it, and second is the shared default
     * Availability checker, which is asked only when the cache cannot answer.
     */
    public MultiRoleHolder() {
        kind = 20;
        first = new SparseIntArray();
        second = DefaultAvailability.INSTANCE;
    }

    /**
     * Opens or creates a lock file in the app's files directory and blocks in FileChannel.lock
     * until this process holds the exclusive lock, shared by every process of the app that uses
     * the same file. On success it returns a kind 29 holder with the channel in first and the lock
     * in second, ready for unlock. On any failure it logs, undoes what was opened and returns
     * null, so callers must handle null and go on without the lock.
     */
    public static MultiRoleHolder acquireLock(Context context) {
        FileChannel channel = null;
        FileLock lock = null;
        try {
            // The file lives in getFilesDir, so every process of the same app resolves the same
            // path and therefore contends for the same lock.
            File file = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            // lock() waits until no other process holds a lock on the file. If this same process
            // already holds an overlapping lock on it, Java throws OverlappingFileLockException
            // instead, and the catch below turns that into a null return.
            lock = channel.lock();
            return new MultiRoleHolder(channel, 29, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            // Cleanup mirrors how far the try got. If lock() threw, lock is still null and only
            // the channel is closed. If the RandomAccessFile could not be opened, both are null
            // and nothing is released.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Appends one "name=value" entry to the list held in first by the kind 18 constructor;
     * toString later joins these entries. The value comes first in the parameter order, so add(3,
     * "count") stores "count=3". A null value is formatted by string concatenation rather than
     * rejected.
     */
    public final void add(Object value, String name) {
        // Concatenation calls String.valueOf on value, so any object's toString becomes the text
        // after the equals sign.
        String entry = name + "=" + value;
        ((List) first).add(entry);
    }

    /**
     * Creates a FieldSpec from the string in first and the tag map in second. A null second,
     * meaning withTag was never called, gives an empty map. Otherwise the map is copied into a new
     * HashMap and wrapped read-only, so later withTag calls on this holder do not change a
     * FieldSpec already built.
     */
    public final FieldSpec build() {
        return new FieldSpec((String) first,
                second == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap((Map) second)));
    }

    /**
     * Returns a new CctBackendFactory for a backend name, or null when the name is unknown or its
     * class cannot be created. On the first call it reads the metadata of the
     * TransportBackendDiscovery service once and caches a name-to-class-name map in second. Later
     * calls reuse that map and only repeat the reflective construction, so each successful call
     * returns a fresh instance. first must hold a Context.
     */
    public final CctBackendFactory getBackendFactory(String name) {
        // null in second means the registry has not been read yet. Afterwards second always holds
        // a map, possibly empty, so a missing metadata bundle is not retried on later calls.
        if (second == null) {
            Context context = (Context) first;
            BaseBundle bundle;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    bundle = null;
                } else {
                    // Without GET_META_DATA, serviceInfo.metaData is null.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                            TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        bundle = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
                bundle = null;
            }
            Map transportBackends;
            // Every failure above leaves bundle null, and each one ends here with an empty map, so
            // a lookup then returns null for any name.
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                transportBackends = Collections.emptyMap();
            } else {
                HashMap backends = new HashMap<>();
                // Only String values under keys starting with "backend:" count. Each value is a
                // comma-separated list of backend names, and every listed name maps to the key
                // text after the eight-character prefix. For example, key "backend:a.B" with value
                // "cct, ,x" yields cct to a.B and x to a.B, and the blank item is dropped.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof String && key.startsWith("backend:")) {
                        // The limit of -1 keeps trailing empty items; together with the trim and
                        // isEmpty check this means blank items never become entries.
                        for (String backendName : ((String) value).split(",", -1)) {
                            String trimmed = backendName.trim();
                            if (!trimmed.isEmpty()) {
                                // A name listed under two keys is overwritten by whichever key the
                                // loop visits last, so which class wins then depends on the
                                // bundle's key order.
                                backends.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }
                transportBackends = backends;
            }
            second = transportBackends;
        }
        // An unknown name returns null before any reflection happens, so asking for a missing
        // backend costs only the map lookup.
        String className = (String) ((Map) second).get(name);
        if (className == null) {
            return null;
        }
        ReflectiveOperationException error;
        String message;
        try {
            // Loads the class, requires it to be a CctBackendFactory subtype and calls its public
            // or private no-argument constructor. That constructor must exist, because a missing
            // one is reported only in the log and gives null.
            return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            error = e;
            message = String.format("Class %s is not found.", className);
        } catch (IllegalAccessException | InstantiationException e) {
            error = e;
            message = String.format("Could not instantiate %s.", className);
        } catch (NoSuchMethodException | InvocationTargetException e) {
            // These two exception types log with their own message and return at once. The other
            // two fall through to the shared log call below. Either way the caller sees only null.
            Log.w("BackendRegistry", String.format("Could not instantiate %s", className), e);
            return null;
        }
        Log.w("BackendRegistry", message, error);
        return null;
    }

    /**
     * Looks up a string resource by its name in the package stored in second, which the Context
     * constructor takes from a known string resource. getIdentifier returns 0 when no string
     * resource of that name exists, and this method turns that into null instead of letting
     * getString throw.
     */
    public final String getString(String name) {
        String packageName = (String) second;
        int identifier = ((Resources) first).getIdentifier(name, "string", packageName);
        if (identifier == 0) {
            return null;
        }
        return ((Resources) first).getString(identifier);
    }

    /**
     * Ends the cross-process lock taken by acquireLock: the FileLock in second is released first,
     * then the channel in first is closed. An I/O error is logged and swallowed, so callers cannot
     * tell whether the release worked.
     */
    public final void unlock() {
        try {
            ((FileLock) second).release();
            ((FileChannel) first).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }

    /**
     * Completion hook for a pending source. first is the source, and second is another holder
     * whose own second slot is the map of pending sources. Once the result is done the source's
     * entry is removed from that map, so it is no longer among the sources failPending would fail.
     */
    @Override
    public final void onDone(AsyncResult result) {
        ((Map) ((MultiRoleHolder) second).second).remove((AsyncResultSource) first);
    }

    /**
     * Factory method: both providers are asked on every call, so each call builds a new
     * ConfiguredContext from whatever context and config the providers return at that moment.
     */
    @Override
    public final Object get() {
        Context context = (Context) ((ValueProvider) first).get();
        Object config = ((ValueProvider) second).get();
        return new ConfiguredContext(context, (ContextConfig) config);
    }

    /**
     * Records a tag value under the Tag.class key, creating the map in second on first use.
     * Because the key is the same class every time, a second call replaces the earlier value
     * rather than adding one. build copies this map.
     */
    public final void withTag(TagValue tagValue) {
        if (second == null) {
            second = new HashMap<>();
        }
        ((Map) second).put(Tag.class, tagValue);
    }

    public final void handleDialog() {
        throw null;
    }

    /**
     * Returns a cached status for the feature's minimum version when one exists. Otherwise a
     * cached SUCCESS for any higher version also answers SUCCESS, and only when neither applies is
     * the Availability checker in second asked. Whatever status is found is cached, failures
     * included, so this holder never asks the checker twice for the same version. Example: cache
     * {7: SUCCESS}, query for version 5 gives SUCCESS without a checker call, and 5 is then
     * stored.
     */
    public final int checkAvailability(Context context, ApiFeature feature) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(feature);
        int minVersion = feature.getMinVersion();
        // -1 is the default returned for a missing key, so it marks a version that has no cached
        // status yet.
        int status = ((SparseIntArray) first).get(minVersion, -1);
        if (status == -1) {
            // Starting from SUCCESS lets the early break keep that value. Only running through
            // every entry without a match resets it to -1.
            status = ConnectionResult.SUCCESS;
            int i = 0;
            while (true) {
                if (i >= ((SparseIntArray) first).size()) {
                    status = -1;
                    break;
                }
                int key = ((SparseIntArray) first).keyAt(i);
                // a higher version already known to be available covers this one
                if (key > minVersion && ((SparseIntArray) first).get(key) == ConnectionResult.SUCCESS) {
                    break;
                }
                i++;
            }
            if (status == -1) {
                status = ((Availability) second).check(context, minVersion);
            }
            ((SparseIntArray) first).put(minVersion, status);
            return status;
        }
        return status;
    }

    /**
     * Maps the outcome of a first RPC attempt. first is the RpcClient and second the request
     * Bundle. When the attempt succeeded and its reply Bundle contains the key "google.messenger",
     * the same request is sent again through the client and the chained result replaces the
     * original. Failed results, null replies and replies without that key are returned unchanged.
     */
    @Override
    public final Object map(AsyncResult result) {
        RpcClient client = (RpcClient) first;
        Bundle request = (Bundle) second;
        if (result.succeeded()) {
            BaseBundle bundle = (Bundle) result.value();
            if (bundle != null && bundle.containsKey("google.messenger")) {
                // The retry's result is mapped by DefaultResultMapper on the calling thread,
                // through DirectExecutor, before it is returned to the caller.
                result = client.send(request).chain(DirectExecutor.INSTANCE, DefaultResultMapper.INSTANCE);
            }
        }
        return result;
    }

    /**
     * Fails pending work with the given status. Entries whose Boolean value is true are always
     * failed, and with all set every entry is failed. Each chosen source in second gets a
     * StatusException wrapping the same status. Both maps are only read here; the entries are left
     * in place.
     */
    public final void failPending(boolean all, Status status) {
        HashMap pendingCalls;
        // Each map is copied while holding that map's own monitor, which is what a
        // Collections.synchronizedMap needs for iteration. Later loops then walk the copies, so
        // concurrent removals, for example from onDone, cannot disturb them.
        synchronized ((Map) first) {
            pendingCalls = new HashMap<>((Map) first);
        }
        HashMap pendingSources;
        synchronized ((Map) second) {
            pendingSources = new HashMap<>((Map) second);
        }
        for (Map.Entry entry : (Set<Map.Entry>) pendingCalls.entrySet()) {
            if (all || (Boolean) entry.getValue()) {
                NullChecks.checkNotNull(entry.getKey());
                throw null;
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) pendingSources.entrySet()) {
            // With all false, a source whose flag is false is skipped and keeps waiting. Example:
            // {s1: true, s2: false} fails only s1.
            if (!all && !(Boolean) entry.getValue()) {
                continue;
            }
            ((AsyncResultSource) entry.getKey()).fail(new StatusException(status));
        }
    }

    /**
     * Only CommandNode nodes are run; any other node is returned unchanged. The command's name picks a
     * handler, and the handler's category picks the branch below.
     */
    public final Value evaluate(Scope scope, Value node) {
        // The scope is required even when node is not a command and would be returned unchanged.
        ScriptUtils.checkNotNull(scope);
        if (node instanceof CommandNode) {
            CommandNode command = (CommandNode) node;
            ArrayList args = command.args;
            // first maps the decimal text of command codes to handlers, as filled by
            // registerHandler. A name with no entry falls back to the handler in second, which for
            // kind 21 is the category 6 handler that calls a function stored in the scope.
            Map handlers = (Map) first;
            String name = command.name;
            CategoryHandler handler = (CategoryHandler) (handlers.containsKey(name)
                    ? handlers.get(name)
                    : second);
            int category = handler.category;
            int index = 0;
            Value elseBranch = null;
            Value result;
            // Labelled blocks replace early returns: break evaluation jumps straight to the return
            // of result, while inner labels such as undefinedResult and loopDone lead to code that
            // sets result to Value.UNDEFINED first.
            evaluation: switch (category) {
                case 0: {
                    // Category 0 is bitwise arithmetic. Operands are evaluated left to right and
                    // converted with toInt32, so fractional parts and bits beyond 32 are dropped
                    // before the Java operator applies, and the int result is widened back to a
                    // double.
                    switch (ScriptUtils.forCode(name).ordinal()) {
                        case 4: {
                            ScriptUtils.checkArgCount("BITWISE_AND", 2, args);
                            int left = ScriptUtils.toInt32(scope.evaluate((Value) args.get(0)).asNumber());
                            // The operands appear swapped, but AND is symmetric, and the left
                            // argument is still evaluated first, so side effects happen in
                            // argument order.
                            result = new NumberValue((double) (ScriptUtils.toInt32(scope.evaluate((Value) args.get(1)).asNumber()) & left));
                            break;
                        }
                        case 5: {
                            ScriptUtils.checkArgCount("BITWISE_LEFT_SHIFT", 2, args);
                            // The shift amount is converted with toUint32 and masked with 0x1f, so
                            // only its low five bits count. Example: a shift by 33 masks to 1,
                            // giving 1 << 1 = 2.
                            result = new NumberValue((double) (ScriptUtils.toInt32(scope.evaluate((Value) args.get(0)).asNumber())
                                    << (int) (ScriptUtils.toUint32(scope.evaluate((Value) args.get(1)).asNumber()) & 0x1fL)));
                            break;
                        }
                        case 6: {
                            ScriptUtils.checkArgCount("BITWISE_NOT", 1, args);
                            result = new NumberValue((double) ~ScriptUtils.toInt32(scope.evaluate((Value) args.get(0)).asNumber()));
                            break;
                        }
                        case 7: {
                            ScriptUtils.checkArgCount("BITWISE_OR", 2, args);
                            int left = ScriptUtils.toInt32(scope.evaluate((Value) args.get(0)).asNumber());
                            result = new NumberValue((double) (ScriptUtils.toInt32(scope.evaluate((Value) args.get(1)).asNumber()) | left));
                            break;
                        }
                        case 8: {
                            ScriptUtils.checkArgCount("BITWISE_RIGHT_SHIFT", 2, args);
                            result = new NumberValue((double) (ScriptUtils.toInt32(scope.evaluate((Value) args.get(0)).asNumber())
                                    >> (int) (ScriptUtils.toUint32(scope.evaluate((Value) args.get(1)).asNumber()) & 0x1fL)));
                            break;
                        }
                        case 9: {
                            ScriptUtils.checkArgCount("BITWISE_UNSIGNED_RIGHT_SHIFT", 2, args);
                            // Both sides use toUint32 here, so the left operand is shifted as an
                            // unsigned value with zero fill, unlike the signed right shift above.
                            result = new NumberValue((double) (ScriptUtils.toUint32(scope.evaluate((Value) args.get(0)).asNumber())
                                    >>> (int) (ScriptUtils.toUint32(scope.evaluate((Value) args.get(1)).asNumber()) & 0x1fL)));
                            break;
                        }
                        case 10: {
                            ScriptUtils.checkArgCount("BITWISE_XOR", 2, args);
                            int left = ScriptUtils.toInt32(scope.evaluate((Value) args.get(0)).asNumber());
                            result = new NumberValue((double) (ScriptUtils.toInt32(scope.evaluate((Value) args.get(1)).asNumber()) ^ left));
                            break;
                        }
                        default:
                            handler.rejectCommand(name);
                            throw null;
                    }
                    break;
                }
                case 1: {
                    // Category 1 is comparison. Both operands are evaluated once, left then right,
                    // before the operator is chosen. The greater-than forms reuse lessThan and
                    // lessThanOrEqual with the operands swapped, the strict forms use
                    // strictEquals, and the remaining pair uses looseEquals.
                    ScriptUtils.checkArgCount(ScriptUtils.forCode(name).name(), 2, args);
                    Value left = scope.evaluate((Value) args.get(0));
                    Value right = scope.evaluate((Value) args.get(1));
                    int ordinal = ScriptUtils.forCode(name).ordinal();
                    boolean matches;
                    if (ordinal != 23) {
                        boolean equal;
                        if (ordinal != 48) {
                            if (ordinal == 42) {
                                matches = CategoryHandler.lessThan(left, right);
                            } else if (ordinal == 43) {
                                matches = CategoryHandler.lessThanOrEqual(left, right);
                            } else {
                                switch (ordinal) {
                                    case 37:
                                        // With the arguments swapped, lessThan(right, left) is
                                        // true exactly when left is greater than right. Example:
                                        // left 5 and right 3 gives lessThan(3, 5), which is true.
                                        matches = CategoryHandler.lessThan(right, left);
                                        break;
                                    case 38:
                                        matches = CategoryHandler.lessThanOrEqual(right, left);
                                        break;
                                    case 39:
                                        matches = ScriptUtils.strictEquals(left, right);
                                        break;
                                    case 40:
                                        equal = ScriptUtils.strictEquals(left, right);
                                        matches = !equal;
                                        break;
                                    default:
                                        handler.rejectCommand(name);
                                        throw null;
                                }
                            }
                        } else {
                            equal = CategoryHandler.looseEquals(left, right);
                            matches = !equal;
                        }
                    } else {
                        matches = CategoryHandler.looseEquals(left, right);
                    }
                    if (matches) {
                        // The shared Value.TRUE and Value.FALSE constants are returned, so
                        // comparison results carry no new objects.
                        result = Value.TRUE;
                        break;
                    }
                    result = Value.FALSE;
                    break;
                }
                case 2: {
                    int ordinal = ScriptUtils.forCode(name).ordinal();
                    // The nested tests act as a dispatch table: each failed test descends, and the
                    // code after each closing brace handles the ordinal that was just excluded.
                    // Ordinal 2 reaches APPLY at the bottom, 15 CONTINUE, 25 a function definition
                    // that is not assigned, 41 IF, 54 a list of raw arguments and 57 RETURN.
                    if (ordinal != 2) {
                        if (ordinal != 15) {
                            if (ordinal != 25) {
                                undefinedResult: {
                                    if (ordinal != 41) {
                                        if (ordinal != 54) {
                                            if (ordinal != 57) {
                                                ArrayValue block;
                                                runBlock: {
                                                    if (ordinal != 19) {
                                                        if (ordinal == 20) {
                                                            // DEFINE_FUNCTION both builds the function and
                                                            // stores it in the scope under its own name, and the
                                                            // FunctionValue itself is the command's result.
                                                            ScriptUtils.checkMinArgCount("DEFINE_FUNCTION", 2, args);
                                                            FunctionValue function = CategoryHandler.defineFunction(scope, args);
                                                            result = function;
                                                            String functionName = function.name;
                                                            scope.assign(functionName == null ? "" : functionName, result);
                                                            break;
                                                        }
                                                        if (ordinal == 60) {
                                                            ScriptUtils.checkArgCount("SWITCH", 3, args);
                                                            Value value = scope.evaluate((Value) args.get(0));
                                                            Value casesValue = scope.evaluate((Value) args.get(1));
                                                            Value bodiesValue = scope.evaluate((Value) args.get(2));
                                                            if (!(casesValue instanceof ArrayValue)) {
                                                                throw new IllegalArgumentException("Malformed SWITCH statement, cases are not a list");
                                                            }
                                                            if (!(bodiesValue instanceof ArrayValue)) {
                                                                throw new IllegalArgumentException("Malformed SWITCH statement, case statements are not a list");
                                                            }
                                                            ArrayValue cases = (ArrayValue) casesValue;
                                                            ArrayValue bodies = (ArrayValue) bodiesValue;
                                                            // once a case matched, later bodies run without comparing
                                                            int fallingThrough = 0;
                                                            // After a match, later bodies run without comparing.
                                                            // A "break" result ends the switch with Value.UNDEFINED,
                                                            // and any other ControlValue result is returned as the
                                                            // switch's value.
                                                            for (int i = 0; i < cases.size(); i++) {
                                                                // Cases are matched with Value.equals on the
                                                                // evaluated case, not with the comparison commands
                                                                // above. Once fallingThrough is set, the
                                                                // short-circuit skips evaluating any later case
                                                                // expression.
                                                                if (fallingThrough == 0 && !value.equals(scope.evaluate(cases.get(i)))) {
                                                                    fallingThrough = 0;
                                                                } else {
                                                                    result = scope.evaluate(bodies.get(i));
                                                                    if (result instanceof ControlValue) {
                                                                        if (((ControlValue) result).label.equals("break")) {
                                                                            // A break inside a body ends the whole switch, and
                                                                            // the result becomes Value.UNDEFINED rather than the
                                                                            // break value.
                                                                            break undefinedResult;
                                                                        }
                                                                        // Any other control result, such as a return, leaves
                                                                        // the evaluation at once and becomes the switch's
                                                                        // own result, so the default body is not run.
                                                                        break evaluation;
                                                                    }
                                                                    fallingThrough = 1;
                                                                }
                                                            }
                                                            // With exactly one more body than cases, the last
                                                            // body is the default. It runs after the loop
                                                            // whether or not a case matched. Only a "return" or
                                                            // "continue" result from it is kept; anything else
                                                            // yields Value.UNDEFINED.
                                                            if (cases.size() + 1 == bodies.size()) {
                                                                result = scope.evaluate(bodies.get(cases.size()));
                                                                if (result instanceof ControlValue) {
                                                                    String control = ((ControlValue) result).label;
                                                                    if (control.equals("return") || control.equals("continue")) {
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            // Reached after all cases and any default ran
                                                            // without a kept control result, and the switch then
                                                            // yields Value.UNDEFINED.
                                                            break undefinedResult;
                                                        }
                                                        if (ordinal == 61) {
                                                            ScriptUtils.checkArgCount("TERNARY", 3, args);
                                                            // Only the selected branch is evaluated, so the
                                                            // other branch's side effects never happen, unlike
                                                            // IF below, which evaluates both.
                                                            result = scope.evaluate((Value) (scope.evaluate((Value) args.get(0))
                                                                    .asBoolean() ? args.get(1) : args.get(2)));
                                                            break;
                                                        }
                                                        switch (ordinal) {
                                                            case 11:
                                                                // Ordinal 11 runs its arguments as a block in a
                                                                // fresh child scope. Ordinals 13 and 19 run args[0]
                                                                // in the current scope, and an empty or non-list
                                                                // argument gives Value.UNDEFINED.
                                                                scope = scope.createChild();
                                                                block = new ArrayValue(args);
                                                                break runBlock;
                                                            case 12:
                                                                // BREAK accepts no arguments and returns the shared
                                                                // Value.BREAK marker, which SWITCH and the loops
                                                                // recognise by its "break" label.
                                                                ScriptUtils.checkArgCount("BREAK", 0, args);
                                                                result = Value.BREAK;
                                                                break evaluation;
                                                            case 13:
                                                                // This break leaves only the inner Java switch, so
                                                                // ordinal 13 continues to the argument check below
                                                                // exactly as ordinal 19 does.
                                                                break;
                                                            default:
                                                                handler.rejectCommand(name);
                                                                throw null;
                                                        }
                                                    }
                                                    if (args.isEmpty()) {
                                                        break undefinedResult;
                                                    }
                                                    // Only the first argument is used; any further
                                                    // arguments for ordinals 13 and 19 are ignored.
                                                    Value blockValue = scope.evaluate((Value) args.get(0));
                                                    if (!(blockValue instanceof ArrayValue)) {
                                                        break undefinedResult;
                                                    }
                                                    block = (ArrayValue) blockValue;
                                                }
                                                result = scope.evaluateBlock(block);
                                                break;
                                            }
                                            // RETURN with no argument gives Value.RETURN; with one it wraps
                                            // the value in a ControlValue labelled "return".
                                            if (args.isEmpty()) {
                                                result = Value.RETURN;
                                                break;
                                            }
                                            ScriptUtils.checkArgCount("RETURN", 1, args);
                                            Value returned = scope.evaluate((Value) args.get(0));
                                            result = new ControlValue("return", returned);
                                            break;
                                        }
                                        // Ordinal 54 wraps the argument nodes in an ArrayValue as
                                        // written, without evaluating any of them.
                                        result = new ArrayValue(args);
                                        break;
                                    }
                                    // Both branches are evaluated before the condition is tested;
                                    // only the chosen one is then run as a block. Only a ControlValue
                                    // result leaves the IF, and any other outcome becomes Value.UNDEFINED.
                                    ScriptUtils.checkMinArgCount("IF", 2, args);
                                    Value condition = scope.evaluate((Value) args.get(0));
                                    Value thenBranch = scope.evaluate((Value) args.get(1));
                                    if (args.size() > 2) {
                                        elseBranch = scope.evaluate((Value) args.get(2));
                                    }
                                    result = Value.UNDEFINED;
                                    if (condition.asBoolean()) {
                                        // Each chosen branch must have evaluated to an ArrayValue
                                        // list, since it is cast before running as a block. With a
                                        // false condition and no third argument, result stays
                                        // Value.UNDEFINED.
                                        result = scope.evaluateBlock((ArrayValue) thenBranch);
                                    } else if (elseBranch != null) {
                                        result = scope.evaluateBlock((ArrayValue) elseBranch);
                                    }
                                    if (result instanceof ControlValue) {
                                        break;
                                    }
                                }
                                // The common exit for SWITCH, for an IF without a control result,
                                // and for ordinals 13 and 19 when there is no list to run.
                                result = Value.UNDEFINED;
                                break;
                            }
                            // Ordinal 25 builds the function exactly like DEFINE_FUNCTION but only
                            // returns it, without storing it in the scope and without an
                            // argument-count check here.
                            result = CategoryHandler.defineFunction(scope, args);
                            break;
                        }
                        ScriptUtils.checkArgCount("CONTINUE", 0, args);
                        // CONTINUE takes no arguments and returns the shared Value.CONTINUE
                        // marker, which the SWITCH default keeps as a control result.
                        result = Value.CONTINUE;
                        break;
                    }
                    // APPLY calls the named member of the evaluated target. The argument list must
                    // evaluate to an ArrayValue, and an empty name is rejected.
                    ScriptUtils.checkArgCount("APPLY", 3, args);
                    Value target = scope.evaluate((Value) args.get(0));
                    String functionName = scope.evaluate((Value) args.get(1)).asString();
                    Value functionArgs = scope.evaluate((Value) args.get(2));
                    if (!(functionArgs instanceof ArrayValue)) {
                        throw new IllegalArgumentException(String.format("Function arguments for Apply are not a list found %s",
                                functionArgs.getClass().getCanonicalName()));
                    }
                    if (functionName.isEmpty()) {
                        throw new IllegalArgumentException("Function name for apply is undefined");
                    }
                    // The member is called with the list's elements as already-evaluated values,
                    // and whatever the target returns becomes the command's result.
                    result = target.callMember(functionName, scope, ((ArrayValue) functionArgs).asList());
                    break;
                }
                case 3: {
                    // Category 3 is logic. AND and OR short-circuit and return an operand's own
                    // value rather than a boolean: OR with a truthy left value returns that value
                    // without evaluating the right, and AND with a falsy left value does the same.
                    // Example: OR of "a" and anything returns "a".
                    int ordinal = ScriptUtils.forCode(name).ordinal();
                    if (ordinal != 1) {
                        if (ordinal == 47) {
                            ScriptUtils.checkArgCount("NOT", 1, args);
                            // NOT always produces a fresh BooleanValue from the operand's
                            // truthiness.
                            result = new BooleanValue(!scope.evaluate((Value) args.get(0)).asBoolean());
                            break;
                        }
                        if (ordinal != 50) {
                            handler.rejectCommand(name);
                            throw null;
                        }
                        ScriptUtils.checkArgCount("OR", 2, args);
                        result = scope.evaluate((Value) args.get(0));
                        if (result.asBoolean()) {
                            break;
                        }
                    } else {
                        ScriptUtils.checkArgCount("AND", 2, args);
                        result = scope.evaluate((Value) args.get(0));
                        if (!result.asBoolean()) {
                            break;
                        }
                    }
                    // The right operand is evaluated only when the left did not decide the result,
                    // and its value is returned unchanged.
                    result = scope.evaluate((Value) args.get(1));
                    break;
                }
                case 4: {
                    // Category 4 is loops. Ordinal 65 skips the whole for-family dispatch and
                    // reaches the WHILE code. The FOR_IN forms collect their parts and leave the
                    // forIn block, while the FOR_OF forms finish the Java switch and continue at
                    // the iterable check.
                    int ordinal = ScriptUtils.forCode(name).ordinal();
                    loopDone: {
                        if (ordinal != 65) {
                            Value collection;
                            Value body;
                            LoopVariable binder;
                            forIn: {
                                Value iterableValue;
                                Value loopBody;
                                LoopVariable loopBinder;
                                switch (ordinal) {
                                    case 26: {
                                        ScriptUtils.checkArgCount("FOR_IN", 3, args);
                                        // The loop variable must be a literal StringValue node; it
                                        // is checked before evaluation, unlike GET, VAR and
                                        // ASSIGN, which evaluate their name argument first.
                                        if (!(args.get(0) instanceof StringValue)) {
                                            throw new IllegalArgumentException("Variable name in FOR_IN must be a string");
                                        }
                                        String variable = ((Value) args.get(0)).asString();
                                        collection = scope.evaluate((Value) args.get(1));
                                        // The body is evaluated once here, producing the list that
                                        // runLoop runs for every element. It is not re-evaluated
                                        // per iteration.
                                        body = scope.evaluate((Value) args.get(2));
                                        // The third LoopVariable argument is the only difference
                                        // between the variants: 2 for the plain form, 0 for the
                                        // CONST form and 1 for the LET form, with the same pattern
                                        // in the FOR_OF cases.
                                        binder = new LoopVariable(scope, variable, 2);
                                        break forIn;
                                    }
                                    case 27: {
                                        ScriptUtils.checkArgCount("FOR_IN_CONST", 3, args);
                                        if (!(args.get(0) instanceof StringValue)) {
                                            throw new IllegalArgumentException("Variable name in FOR_IN_CONST must be a string");
                                        }
                                        String variable = ((Value) args.get(0)).asString();
                                        collection = scope.evaluate((Value) args.get(1));
                                        body = scope.evaluate((Value) args.get(2));
                                        binder = new LoopVariable(scope, variable, 0);
                                        break forIn;
                                    }
                                    case 28: {
                                        ScriptUtils.checkArgCount("FOR_IN_LET", 3, args);
                                        if (!(args.get(0) instanceof StringValue)) {
                                            throw new IllegalArgumentException("Variable name in FOR_IN_LET must be a string");
                                        }
                                        String variable = ((Value) args.get(0)).asString();
                                        collection = scope.evaluate((Value) args.get(1));
                                        body = scope.evaluate((Value) args.get(2));
                                        binder = new LoopVariable(scope, variable, 1);
                                        break forIn;
                                    }
                                    case 29: {
                                        ScriptUtils.checkArgCount("FOR_LET", 4, args);
                                        // The first argument must evaluate to a list of variable
                                        // names. The condition and update nodes are kept
                                        // unevaluated so they can be re-run each iteration, while
                                        // the body is evaluated once into its block list.
                                        Value initializers = scope.evaluate((Value) args.get(0));
                                        if (!(initializers instanceof ArrayValue)) {
                                            throw new IllegalArgumentException("Initializer variables in FOR_LET must be an ArrayList");
                                        }
                                        ArrayValue variables = (ArrayValue) initializers;
                                        Value condition = (Value) args.get(1);
                                        Value update = (Value) args.get(2);
                                        Value loopBlock = scope.evaluate((Value) args.get(3));
                                        Scope loopScope = scope.createChild();
                                        // Each listed variable's current value is copied from the
                                        // enclosing scope into a child scope before the first
                                        // iteration, so the names must already resolve there.
                                        for (int i = 0; i < variables.size(); i++) {
                                            String variable = variables.get(i).asString();
                                            loopScope.assign(variable, scope.get(variable));
                                        }
                                        // "break" ends the loop with Value.UNDEFINED, while "return" leaves
                                        // with the control result. Other body results are
                                        // discarded.
                                        while (scope.evaluate(condition).asBoolean()) {
                                            Value outcome = scope.evaluateBlock((ArrayValue) loopBlock);
                                            if (outcome instanceof ControlValue) {
                                                ControlValue control = (ControlValue) outcome;
                                                if ("break".equals(control.label)) {
                                                    break;
                                                }
                                                if ("return".equals(control.label)) {
                                                    result = control;
                                                    break evaluation;
                                                }
                                            }
                                            // each iteration gets a fresh scope carrying over the loop variables
                                            Scope nextScope = scope.createChild();
                                            for (int i = 0; i < variables.size(); i++) {
                                                String variable = variables.get(i).asString();
                                                nextScope.assign(variable, loopScope.get(variable));
                                            }
                                            // The update runs in the new child scope after the
                                            // loop variables have been copied into it, then that
                                            // scope becomes the source for the next copy.
                                            nextScope.evaluate(update);
                                            loopScope = nextScope;
                                        }
                                        // Normal termination and a "break" both leave the loop
                                        // here and yield Value.UNDEFINED.
                                        break loopDone;
                                    }
                                    case 30: {
                                        ScriptUtils.checkArgCount("FOR_OF", 3, args);
                                        if (!(args.get(0) instanceof StringValue)) {
                                            throw new IllegalArgumentException("Variable name in FOR_OF must be a string");
                                        }
                                        String variable = ((Value) args.get(0)).asString();
                                        iterableValue = scope.evaluate((Value) args.get(1));
                                        loopBody = scope.evaluate((Value) args.get(2));
                                        loopBinder = new LoopVariable(scope, variable, 2);
                                        break;
                                    }
                                    case 31: {
                                        ScriptUtils.checkArgCount("FOR_OF_CONST", 3, args);
                                        if (!(args.get(0) instanceof StringValue)) {
                                            throw new IllegalArgumentException("Variable name in FOR_OF_CONST must be a string");
                                        }
                                        String variable = ((Value) args.get(0)).asString();
                                        iterableValue = scope.evaluate((Value) args.get(1));
                                        loopBody = scope.evaluate((Value) args.get(2));
                                        loopBinder = new LoopVariable(scope, variable, 0);
                                        break;
                                    }
                                    case 32: {
                                        ScriptUtils.checkArgCount("FOR_OF_LET", 3, args);
                                        if (!(args.get(0) instanceof StringValue)) {
                                            throw new IllegalArgumentException("Variable name in FOR_OF_LET must be a string");
                                        }
                                        String variable = ((Value) args.get(0)).asString();
                                        iterableValue = scope.evaluate((Value) args.get(1));
                                        loopBody = scope.evaluate((Value) args.get(2));
                                        loopBinder = new LoopVariable(scope, variable, 1);
                                        break;
                                    }
                                    default:
                                        handler.rejectCommand(name);
                                        throw null;
                                }
                                // FOR_OF variants need a Java Iterable value, while FOR_IN
                                // variants iterate through the collection's keys().
                                if (!(iterableValue instanceof Iterable)) {
                                    throw new IllegalArgumentException("Non-iterable type in for...of loop.");
                                }
                                result = CategoryHandler.runLoop(loopBinder, ((Iterable) iterableValue).iterator(), loopBody);
                                break;
                            }
                            // FOR_IN walks the keys() of the evaluated collection rather than its
                            // elements; runLoop's return value becomes the command's result.
                            result = CategoryHandler.runLoop(binder, collection.keys(), body);
                            break;
                        }
                        // WHILE takes four arguments: the loop condition, the update, a condition
                        // for the first pass, and the body. The first pass is guarded only by the
                        // third argument, and no update follows it. Every later pass checks the
                        // loop condition, runs the body, then runs the update.
                        ScriptUtils.checkArgCount("WHILE", 4, args);
                        Value condition = (Value) args.get(0);
                        Value update = (Value) args.get(1);
                        Value firstCondition = (Value) args.get(2);
                        Value loopBlock = scope.evaluate((Value) args.get(3));
                        ControlValue control;
                        if (scope.evaluate(firstCondition).asBoolean()) {
                            Value outcome = scope.evaluateBlock((ArrayValue) loopBlock);
                            if (outcome instanceof ControlValue) {
                                control = (ControlValue) outcome;
                                if ("break".equals(control.label)) {
                                    break loopDone;
                                }
                                if ("return".equals(control.label)) {
                                    result = control;
                                    // A "return" from the first pass ends the loop at once and is
                                    // passed on as the result.
                                    break;
                                }
                            }
                        }
                        while (true) {
                            if (!scope.evaluate(condition).asBoolean()) {
                                break loopDone;
                            }
                            Value outcome = scope.evaluateBlock((ArrayValue) loopBlock);
                            if (outcome instanceof ControlValue) {
                                control = (ControlValue) outcome;
                                if ("break".equals(control.label)) {
                                    break loopDone;
                                }
                                if ("return".equals(control.label)) {
                                    // Leaving the inner loop on "return" reaches the assignment
                                    // below, so the return control value becomes the result, while
                                    // a "break" or a false condition yields Value.UNDEFINED.
                                    break;
                                }
                            }
                            scope.evaluate(update);
                        }
                        result = control;
                        break;
                    }
                    result = Value.UNDEFINED;
                    break;
                }
                case 5: {
                    // Category 5 is arithmetic, dispatched by the nested tests: ordinal 0 reaches
                    // ADD at the bottom, 21 DIVIDE, 59 SUBTRACT, 52 and 53 a two-argument form, 55
                    // and 56 a one-argument form, and the Java switch holds MODULUS, MULTIPLY and
                    // NEGATE.
                    int ordinal = ScriptUtils.forCode(name).ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 21) {
                            if (ordinal != 59) {
                                if (ordinal != 52 && ordinal != 53) {
                                    if (ordinal != 55 && ordinal != 56) {
                                        switch (ordinal) {
                                            case 44: {
                                                ScriptUtils.checkArgCount("MODULUS", 2, args);
                                                // Java's double remainder keeps the sign of the
                                                // dividend and never throws. Example: -7 % 3 gives
                                                // -1, and any remainder by 0 gives NaN.
                                                result = new NumberValue(scope.evaluate((Value) args.get(0)).asNumber()
                                                        % scope.evaluate((Value) args.get(1)).asNumber());
                                                break;
                                            }
                                            case 45: {
                                                ScriptUtils.checkArgCount("MULTIPLY", 2, args);
                                                double left = scope.evaluate((Value) args.get(0)).asNumber();
                                                result = new NumberValue(scope.evaluate((Value) args.get(1)).asNumber() * left);
                                                break;
                                            }
                                            case 46: {
                                                ScriptUtils.checkArgCount("NEGATE", 1, args);
                                                result = new NumberValue(-scope.evaluate((Value) args.get(0)).asNumber());
                                                break;
                                            }
                                            default:
                                                handler.rejectCommand(name);
                                                throw null;
                                        }
                                        break;
                                    }
                                    // Ordinals 55 and 56 evaluate their one argument and return
                                    // its value unchanged; the command's own name is used as the
                                    // label in the argument-count message.
                                    ScriptUtils.checkArgCount(name, 1, args);
                                    result = scope.evaluate((Value) args.get(0));
                                    break;
                                }
                                // Ordinals 52 and 53 evaluate both arguments in order but return
                                // the first value, so the second argument is run only for its side
                                // effects.
                                ScriptUtils.checkArgCount(name, 2, args);
                                result = scope.evaluate((Value) args.get(0));
                                scope.evaluate((Value) args.get(1));
                                break;
                            }
                            ScriptUtils.checkArgCount("SUBTRACT", 2, args);
                            Value left = scope.evaluate((Value) args.get(0));
                            // Subtraction is done by adding the negated right operand, which gives
                            // the same double result. Example: 5 and 3 give 5 + (-3) = 2.
                            Double negated = -scope.evaluate((Value) args.get(1)).asNumber();
                            result = new NumberValue(left.asNumber() + negated);
                            break;
                        }
                        ScriptUtils.checkArgCount("DIVIDE", 2, args);
                        // Double division never throws: dividing by 0 gives Infinity or, for 0 /
                        // 0, NaN.
                        result = new NumberValue(scope.evaluate((Value) args.get(0)).asNumber()
                                / scope.evaluate((Value) args.get(1)).asNumber());
                        break;
                    }
                    ScriptUtils.checkArgCount("ADD", 2, args);
                    Value left = scope.evaluate((Value) args.get(0));
                    Value right = scope.evaluate((Value) args.get(1));
                    // If either operand is a PropertyHolder or StringValue, both are joined as text. Otherwise they
                    // are added as numbers.
                    if (!(left instanceof PropertyHolder) && !(left instanceof StringValue)
                            && !(right instanceof PropertyHolder) && !(right instanceof StringValue)) {
                        // Only when neither operand is a PropertyHolder or StringValue are both
                        // converted with asNumber. A NumberValue plus a StringValue is therefore
                        // joined as text through asString.
                        result = new NumberValue(left.asNumber() + right.asNumber());
                        break;
                    }
                    result = new StringValue(left.asString() + right.asString());
                    break;
                }
                case 6: {
                    // Category 6 treats the command name as a function stored in the scope. The
                    // name must already exist there and hold a CallableValue.
                    if (name == null || name.isEmpty() || !scope.has(name)) {
                        throw new IllegalArgumentException(String.format("Command not found: %s", name));
                    }
                    Value function = scope.get(name);
                    if (!(function instanceof CallableValue)) {
                        throw new IllegalArgumentException(String.format("Function %s is not defined", name));
                    }
                    // The callee receives the current scope and the argument nodes as written;
                    // nothing evaluates them here before the call.
                    result = ((CallableValue) function).call(scope, args);
                    break;
                }
                default: {
                    // The default branch covers the remaining categories: ordinal 3 reaches ASSIGN
                    // at the bottom, 14 CONST, and the if chain then handles EXPRESSION_LIST, GET,
                    // NULL, SET_PROPERTY, array and object creation, property reads, TYPEOF,
                    // UNDEFINED and VAR.
                    int ordinal = ScriptUtils.forCode(name).ordinal();
                    if (ordinal != 3) {
                        if (ordinal != 14) {
                            if (ordinal == 24) {
                                ScriptUtils.checkMinArgCount("EXPRESSION_LIST", 1, args);
                                // Every expression is evaluated in order and the last value is
                                // returned. Example: three arguments return the third one's value,
                                // and the first two run only for their side effects.
                                result = Value.UNDEFINED;
                                for (; index < args.size(); index++) {
                                    result = scope.evaluate((Value) args.get(index));
                                    if (result instanceof ControlValue) {
                                        throw new IllegalStateException("ControlValue cannot be in an expression list");
                                    }
                                }
                                break;
                            }
                            // GET takes the variable name as an evaluated StringValue, not as a literal
                            // node.
                            if (ordinal == 33) {
                                ScriptUtils.checkArgCount("GET", 1, args);
                                Value variable = scope.evaluate((Value) args.get(0));
                                if (!(variable instanceof StringValue)) {
                                    throw new IllegalArgumentException(String.format("Expected string for get var. got %s",
                                            variable.getClass().getCanonicalName()));
                                }
                                // The evaluated name is looked up with scope.get, so a computed
                                // name string can read any variable visible in the scope.
                                result = scope.get(variable.asString());
                                break;
                            }
                            if (ordinal == 49) {
                                ScriptUtils.checkArgCount("NULL", 0, args);
                                result = Value.NULL;
                                break;
                            }
                            if (ordinal == 58) {
                                // The assigned value is the result. Setting on Value.UNDEFINED or Value.NULL
                                // throws, and targets that are neither ArrayValue nor PropertyHolder are silently
                                // left unchanged.
                                ScriptUtils.checkArgCount("SET_PROPERTY", 3, args);
                                Value target = scope.evaluate((Value) args.get(0));
                                Value property = scope.evaluate((Value) args.get(1));
                                // Target, property and value are evaluated in that order before
                                // the target is checked, so side effects of all three happen even
                                // when the set then throws.
                                result = scope.evaluate((Value) args.get(2));
                                if (target == Value.UNDEFINED || target == Value.NULL) {
                                    throw new IllegalStateException(String.format("Can't set property %s of %s", property.asString(), target.asString()));
                                }
                                if (target instanceof ArrayValue && property instanceof NumberValue) {
                                    ((ArrayValue) target).set(property.asNumber().intValue(), result);
                                    break;
                                }
                                if (!(target instanceof PropertyHolder)) {
                                    break;
                                }
                                ((PropertyHolder) target).setProperty(property.asString(), result);
                                break;
                            }
                            if (ordinal == 17) {
                                if (args.isEmpty()) {
                                    result = new ArrayValue();
                                    break;
                                }
                                ArrayValue array = new ArrayValue();
                                result = array;
                                // Each element is evaluated in order and written at the next index
                                // through the shared counter, so the array keeps the argument
                                // order.
                                for (Value element : (ArrayList<Value>) args) {
                                    Value value = scope.evaluate(element);
                                    if (value instanceof ControlValue) {
                                        throw new IllegalStateException("Failed to evaluate array element");
                                    }
                                    array.set(index, value);
                                    index++;
                                }
                                break;
                            }
                            if (ordinal == 18) {
                                if (args.isEmpty()) {
                                    result = new ObjectValue();
                                    break;
                                }
                                // Arguments alternate key, value. Keys are stored by their asString()
                                // text, and a control result in either position is rejected.
                                if (args.size() % 2 != 0) {
                                    throw new IllegalArgumentException(String.format("CREATE_OBJECT requires an even number of arguments, found %s",
                                            args.size()));
                                }
                                ObjectValue object = new ObjectValue();
                                result = object;
                                // The even-count check above guarantees that stepping by two up to
                                // size - 1 visits every key and value pair and none is left over.
                                for (; index < args.size() - 1; index += 2) {
                                    Value key = scope.evaluate((Value) args.get(index));
                                    Value value = scope.evaluate((Value) args.get(index + 1));
                                    if (key instanceof ControlValue || value instanceof ControlValue) {
                                        throw new IllegalStateException("Failed to evaluate map entry");
                                    }
                                    // Keys become their asString text, so a later pair with the
                                    // same text replaces the earlier value. Example: keys 1 and
                                    // "1" may collide if both render the same way.
                                    object.setProperty(key.asString(), value);
                                }
                                break;
                            }
                            if (ordinal != 35 && ordinal != 36) {
                                switch (ordinal) {
                                    case 62: {
                                        ScriptUtils.checkArgCount("TYPEOF", 1, args);
                                        Value value = scope.evaluate((Value) args.get(0));
                                        String typeName;
                                        if (value instanceof UndefinedValue) {
                                            typeName = "undefined";
                                        } else if (value instanceof BooleanValue) {
                                            typeName = "boolean";
                                        } else if (value instanceof NumberValue) {
                                            typeName = "number";
                                        } else if (value instanceof StringValue) {
                                            typeName = "string";
                                        } else if (value instanceof FunctionValue) {
                                            typeName = "function";
                                        } else {
                                            // CommandNode and ControlValue values have no typeof name. Everything
                                            // not listed above reports "object".
                                            if (value instanceof CommandNode || value instanceof ControlValue) {
                                                throw new IllegalArgumentException(String.format("Unsupported value type %s in typeof", value));
                                            }
                                            typeName = "object";
                                        }
                                        result = new StringValue(typeName);
                                        break evaluation;
                                    }
                                    case 63:
                                        ScriptUtils.checkArgCount("UNDEFINED", 0, args);
                                        // UNDEFINED takes no arguments; leaving the switch falls
                                        // to the shared assignment of Value.UNDEFINED after the if
                                        // chain.
                                        break;
                                    case 64:
                                        // Each evaluated name is declared with Value.UNDEFINED, so at least
                                        // one name is required.
                                        ScriptUtils.checkMinArgCount("VAR", 1, args);
                                        for (Value element : (ArrayList<Value>) args) {
                                            Value variable = scope.evaluate(element);
                                            if (!(variable instanceof StringValue)) {
                                                throw new IllegalArgumentException(String.format("Expected string for var name. got %s",
                                                        variable.getClass().getCanonicalName()));
                                            }
                                            // Each name is declared with Value.UNDEFINED and the
                                            // command itself also returns Value.UNDEFINED.
                                            scope.declare(variable.asString(), Value.UNDEFINED);
                                        }
                                        break;
                                    default:
                                        handler.rejectCommand(name);
                                        throw null;
                                }
                            } else {
                                // Ordinals 35 and 36 share this lookup. A property that matches no
                                // case leaves the result as Value.UNDEFINED.
                                ScriptUtils.checkArgCount("GET_PROPERTY", 2, args);
                                Value target = scope.evaluate((Value) args.get(0));
                                Value property = scope.evaluate((Value) args.get(1));
                                // Array targets accept only properties that isIndex approves;
                                // other properties on arrays fall through to the PropertyHolder
                                // check.
                                if (target instanceof ArrayValue && ScriptUtils.isIndex(property)) {
                                    result = ((ArrayValue) target).get(property.asNumber().intValue());
                                    break;
                                }
                                if (target instanceof PropertyHolder) {
                                    result = ((PropertyHolder) target).getProperty(property.asString());
                                    break;
                                }
                                if (target instanceof StringValue) {
                                    if ("length".equals(property.asString())) {
                                        // A string's length is its Java char count. Example: "abc"
                                        // gives 3.
                                        result = new NumberValue((double) target.asString().length());
                                        break;
                                    }
                                    // A numeric index below the length yields a one-character
                                    // StringValue. Example: "abc" with index 1 gives "b", and
                                    // index 3 falls through to Value.UNDEFINED.
                                    if (ScriptUtils.isIndex(property) && property.asNumber() < target.asString().length()) {
                                        result = new StringValue(String.valueOf(target.asString().charAt(property.asNumber().intValue())));
                                        break;
                                    }
                                }
                            }
                        } else {
                            // CONST takes name and value pairs. Each value is evaluated after its
                            // name, declared in the scope, and the name is marked in
                            // scope.constants with Boolean.TRUE.
                            ScriptUtils.checkMinArgCount("CONST", 2, args);
                            if (args.size() % 2 != 0) {
                                throw new IllegalArgumentException(String.format("CONST requires an even number of arguments, found %s",
                                        args.size()));
                            }
                            for (int i = 0; i < args.size() - 1; i += 2) {
                                Value constName = scope.evaluate((Value) args.get(i));
                                if (!(constName instanceof StringValue)) {
                                    throw new IllegalArgumentException(String.format("Expected string for const name. got %s",
                                            constName.getClass().getCanonicalName()));
                                }
                                String constKey = constName.asString();
                                scope.declare(constKey, scope.evaluate((Value) args.get(i + 1)));
                                scope.constants.put(constKey, Boolean.TRUE);
                            }
                        }
                        result = Value.UNDEFINED;
                        break;
                    }
                    // ASSIGN only updates a variable that scope.has already knows, which keeps it
                    // from creating new names. The assigned value is also the command's result.
                    ScriptUtils.checkArgCount("ASSIGN", 2, args);
                    Value variable = scope.evaluate((Value) args.get(0));
                    if (!(variable instanceof StringValue)) {
                        throw new IllegalArgumentException(String.format("Expected string for assign var. got %s",
                                variable.getClass().getCanonicalName()));
                    }
                    if (!scope.has(variable.asString())) {
                        throw new IllegalArgumentException(String.format("Attempting to assign undefined value %s", variable.asString()));
                    }
                    result = scope.evaluate((Value) args.get(1));
                    scope.assign(variable.asString(), result);
                    break;
                }
            }
            return result;
        }
        // Anything other than a CommandNode, such as a literal value, is already evaluated and
        // comes back as is.
        return node;
    }

    /**
     * Reads one settings value for the key in second through the content resolver of the context
     * in first, caching results in the shared Gservices.CACHE. The first call anywhere creates the
     * cache map and registers a content observer on the contract URI. A pending reset request
     * clears all cache maps and issues a new version token. A hit returns the cached value, which
     * may be a cached null. A miss queries the provider and returns null when no client is
     * available or the query fails.
     */
    public final Object loadValue() {
        GservicesContext holder = (GservicesContext) first;
        String key = (String) second;
        ContentResolver contentResolver = holder.context.getContentResolver();
        GservicesCache cache = Gservices.CACHE;
        if (contentResolver == null) {
            // The resolver must exist before any cache state is touched, so a missing resolver
            // fails fast with IllegalStateException.
            throw new IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()");
        }
        Object version;
        synchronized (cache) {
            if (cache.values == null) {
                cache.resetWanted.set(false);
                cache.values = new HashMap<>(16, 1.0F);
                cache.version = new Object();
                // The observer is registered only in the branch that first creates the map, so it
                // is attached once per cache, not once per call.
                contentResolver.registerContentObserver(GservicesContract.CONTENT_URI, true, new GservicesObserver(cache, 0));
            } else if (cache.resetWanted.getAndSet(false)) {
                // A reset clears every map of the cache and creates a new version object, so any
                // query already running against the old version will not store its value.
                cache.values.clear();
                cache.c.clear();
                cache.d.clear();
                cache.e.clear();
                cache.f.clear();
                cache.version = new Object();
            }
            // The version token is taken under the lock before the unlocked provider query. A
            // reset in the meantime replaces cache.version, and the check below then drops the stale
            // value instead of caching it.
            version = cache.version;
            if (cache.values.containsKey(key)) {
                // containsKey rather than a null check lets a cached null, meaning the provider
                // had no row for the key, answer without a new query.
                return cache.values.get(key);
            }
        }
        Uri uri = GservicesContract.CONTENT_URI;
        // An unstable client is used, so the death of the provider's process does not take this
        // process down with it; a null client means the provider is unavailable and gives null
        // without caching.
        ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri);
        if (client == null) {
            return null;
        }
        String value;
        try {
            // The key is passed as the only selection argument, and the value is read from column
            // 1 of the first row. An empty cursor gives null, which is then cached like any other
            // value.
            try (Cursor cursor = client.query(uri, null, null, new String[]{key}, null)) {
                if (cursor == null) {
                    throw new GservicesException("ContentProvider query returned null cursor");
                }
                value = cursor.moveToFirst() ? cursor.getString(1) : null;
            } catch (RemoteException e) {
                throw new GservicesException(e);
            }
        } catch (GservicesException e) {
            // Provider failures and null cursors both end here as null without touching the cache,
            // so the next call queries again.
            return null;
        } finally {
            // The client is released on every path, including the failure return just above.
            client.release();
        }
        synchronized (cache) {
            // only cache the value if the cache was not reset in the meantime
            if (version == cache.version) {
                cache.values.put(key, value);
            }
            // The value is returned even when a reset made it too old to cache, so the caller
            // still gets this query's answer.
            return value;
        }
    }

    /**
     * Records one URI source in the tracking store, then saves the whole set. The entry in first
     * writes its timestamp under its source id, replacing any earlier time for the same id. All
     * entries are then written as two parallel arrays in a Bundle under "uriSources" and
     * "uriTimestamps", where the same index pairs an id with its time.
     */
    public final void saveUriSource() {
        TrackingService service = ((UriSourceTask) second).service;
        TrackingStore store = service.store;
        // Both reads of service.store are checked for initialization before use; the second read
        // is the store actually written.
        TrackingService.checkInitialized(store);
        SparseArray sources = store.getUriSources();
        UriSourceEntry entry = (UriSourceEntry) first;
        sources.put(entry.source, entry.timestamp);
        TrackingStore currentStore = service.store;
        TrackingService.checkInitialized(currentStore);
        int[] sourceIds = new int[sources.size()];
        long[] timestamps = new long[sources.size()];
        // SparseArray keeps its keys in ascending order, so the saved ids come out sorted, and
        // position i in both arrays always refers to the same entry.
        for (int i = 0; i < sources.size(); i++) {
            sourceIds[i] = sources.keyAt(i);
            timestamps[i] = (Long) sources.valueAt(i);
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("uriSources", sourceIds);
        bundle.putLongArray("uriTimestamps", timestamps);
        currentStore.uriSourcesPref.set(bundle);
    }

    /**
     * Runs the callbacks in the two TreeMaps in ascending key order, passing each one the same
     * EventValue wrapper around the event. Before each callback in first, the event's state is
     * cloned. If that callback returns 2, or anything that is not a NumberValue, the snapshot is
     * put back and its changes are discarded. Callbacks in second run afterwards, and their
     * results are not used.
     */
    public final void runCallbacks(Scope scope, ScriptEvent event) {
        EventValue wrapper = new EventValue(event);
        TreeMap beforeCallbacks = (TreeMap) first;
        for (Integer priority : (Set<Integer>) beforeCallbacks.keySet()) {
            EventState snapshot = event.state.clone();
            Value outcome = ((FunctionValue) beforeCallbacks.get(priority)).call(scope, Collections.singletonList(wrapper));
            int code;
            if (outcome instanceof NumberValue) {
                code = ScriptUtils.toInt32(outcome.asNumber());
            } else {
                // A non-numeric outcome is mapped to -1 so that it takes the same restore path as
                // an explicit 2.
                code = -1;
            }
            // Example: a callback returning 1 keeps its changes, while one returning 2 or nothing
            // numeric has the event state reset to the clone made just before it ran.
            if (code != 2 && code != -1) {
                continue;
            }
            // restore the event as it was before this callback
            event.state = snapshot;
        }
        TreeMap afterCallbacks = (TreeMap) second;
        for (Integer priority : (Set<Integer>) afterCallbacks.keySet()) {
            Value outcome = ((FunctionValue) afterCallbacks.get(priority)).call(scope, Collections.singletonList(wrapper));
            if (outcome instanceof NumberValue) {
                // The numeric outcome is converted but then discarded, so these callbacks cannot
                // roll back or otherwise affect the event through their return value.
                ScriptUtils.toInt32(outcome.asNumber());
            }
        }
    }

    /**
     * The handler is registered under the decimal text of each command's code, e.g. code 15 gives the
     * key "15". A later handler for the same command replaces the earlier one.
     */
    public final void registerHandler(CategoryHandler handler) {
        for (Command command : handler.commands) {
            // A handler listing several commands is stored once per command code, so each of its
            // codes resolves to the same handler object.
            String key = Integer.toString(command.code);
            ((Map) first).put(key, handler);
        }
    }

    @Override
    public final String toString() {
        // Only kind 18, built by the Object constructor, has a custom form: the target's simple
        // class name followed by the added entries in braces, separated by ", ". Example: after
        // add(1, "a") and add(2, "b") on a Foo target it prints "Foo{a=1, b=2}".
        switch (kind) {
            case 18: {
                // 100 is only the starting capacity; the builder grows as needed for longer lists.
                StringBuilder builder = new StringBuilder(100);
                builder.append(second.getClass().getSimpleName());
                builder.append('{');
                int size = ((List) first).size();
                for (int i = 0; i < size; i++) {
                    builder.append((String) ((List) first).get(i));
                    if (i < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Initializes the slots for the kinds that have fixed contents. Kinds 5, 6, 7 and 14 leave
     * both slots null. 10 gets an empty string and an ArrayList, 11 only a HashMap in second, 16
     * two synchronized WeakHashMaps, 21 the command handler registry and 23 two TreeMaps for
     * runCallbacks. Any other kind gets a ReentrantLock and a LinkedHashMap.
     */
    public MultiRoleHolder(int kind) {
        this.kind = kind;
        if (kind != 5) {
            if (kind != 6) {
                if (kind != 7) {
                    if (kind != 10) {
                        if (kind != 11) {
                            if (kind != 14) {
                                if (kind != 16) {
                                    if (kind != 21) {
                                        if (kind != 23) {
                                            first = new ReentrantLock();
                                            second = new LinkedHashMap<>();
                                            return;
                                        }
                                        first = new TreeMap<>();
                                        second = new TreeMap<>();
                                        return;
                                    }
                                    // Kind 21 registers every handler except CategoryHandler(6), which is kept
                                    // in second as the fallback for unregistered names.
                                    first = new HashMap<>();
                                    second = new CategoryHandler(6);
                                    // Registration order matters only if two handlers claim the
                                    // same command code; the later registration then replaces the
                                    // earlier one.
                                    registerHandler(new CategoryHandler(0));
                                    registerHandler(new CategoryHandler(1));
                                    registerHandler(new CategoryHandler(2));
                                    registerHandler(new CategoryHandler(3));
                                    registerHandler(new CategoryHandler(4));
                                    registerHandler(new CategoryHandler(5));
                                    registerHandler(new CategoryHandler(7));
                                    return;
                                }
                                // Weak keys let an entry disappear once nothing else references
                                // its key, and each map is synchronized so failPending can copy it
                                // while holding its monitor.
                                first = Collections.synchronizedMap(new WeakHashMap<>());
                                second = Collections.synchronizedMap(new WeakHashMap<>());
                                return;
                            }
                            return;
                        }
                        second = new HashMap<>();
                        return;
                    }
                    first = "";
                    second = new ArrayList<>();
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Places one value in first and leaves second null, the state that getBackendFactory, given a
     * Context, and withTag read as not yet built.
     */
    public MultiRoleHolder(int kind, Object value) {
        this.kind = kind;
        second = null;
        first = value;
    }

    /**
     * Stores the context's Resources in first and, in second, the package name that owns a known
     * string resource, so getString looks up names in that package. A null context fails the
     * precondition before anything is stored.
     */
    public MultiRoleHolder(Context context) {
        kind = 19;
        Preconditions.checkNotNull(context);
        Resources resources = context.getResources();
        first = resources;
        second = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    /**
     * Wraps a messenger binder according to its interface descriptor: the platform IMessenger goes
     * into first as a Messenger, and the compat messenger goes into second as a CompatMessenger,
     * so exactly one slot is set. Any other descriptor is logged and rejected with
     * RemoteException, which leaves the constructor through sneakyThrow without being declared.
     */
    public MultiRoleHolder(IBinder binder) {
        kind = 12;
        try {
            String interfaceDescriptor = binder.getInterfaceDescriptor();
            if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
                first = new Messenger(binder);
                second = null;
            } else {
                if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                    Log.w("MessengerIpcClient",
                            "Invalid interface descriptor: " + interfaceDescriptor);
                    throw new RemoteException();
                }
                second = new CompatMessenger(binder);
                first = null;
            }
        } catch (RemoteException e) {
            // sneakyThrow itself throws, so the throw keyword here only satisfies the compiler;
            // the RemoteException reaches the caller unwrapped.
            throw MultiRoleHolder.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Kind 2 in this form holds the platform response in first; the InvocationHandler form holds a
     * boundary proxy in second instead, so a kind 2 holder has only one of the two slots set.
     */
    public MultiRoleHolder(SafeBrowsingResponse response) {
        kind = 2;
        first = response;
    }

    /**
     * Builds the attribute printer used by add and toString: second is the described object, whose
     * class name heads the output, and first starts as an empty list. A null target fails the
     * precondition.
     */
    public MultiRoleHolder(Object target) {
        kind = 18;
        Preconditions.checkNotNull(target);
        second = target;
        first = new ArrayList<>();
    }

    /**
     * Generic form that stores both slots as given. Its parameter order is first, kind, second,
     * which differs from the constructor below, so swapping the arguments puts the values in the
     * wrong slots.
     */
    public MultiRoleHolder(Object firstValue, int kind, Object secondValue) {
        this.kind = kind;
        first = firstValue;
        second = secondValue;
    }

    /**
     * Same as the constructor above but with the parameter order second, first, kind.
     */
    public MultiRoleHolder(Object secondValue, Object firstValue, int kind) {
        this.kind = kind;
        second = secondValue;
        first = firstValue;
    }

    public MultiRoleHolder(InvocationHandler handler) {
        kind = 2;
        // The handler is turned into a proxy implementing the boundary interface, and first stays
        // null for this form.
        second = BoundaryProxies.castTo(SafeBrowsingResponseBoundaryInterface.class, handler);
    }

    /**
     * Kind 17 keeps the dialog in first and its owner in second; the constructor does not check
     * either one for null.
     */
    public MultiRoleHolder(DialogOwner owner, AlertDialog dialog) {
        kind = 17;
        second = owner;
        first = dialog;
    }

    /**
     * The fragment manager must not be null. The CopyOnWriteArrayList in second iterates over a
     * snapshot, so the list can be changed while it is being walked.
     */
    public MultiRoleHolder(FragmentStore fragmentManager) {
        kind = 1;
        ParamChecks.checkNotNullParam(fragmentManager, "fragmentManager");
        first = fragmentManager;
        second = new CopyOnWriteArrayList<>();
    }

    /**
     * Kind 26 stores only the callback, in second; first stays null.
     */
    public MultiRoleHolder(TrackingCallback callback) {
        kind = 26;
        second = callback;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
