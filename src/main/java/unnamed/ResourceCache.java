/*
 * Keeps string-keyed entries in five Hashtable tiers: pinned (type 4), permanent (1), session (2),
 * level (3) and transient (0). find and release search the tiers in that order, so the
 * longest-lived tier holding a key wins. store puts an entry into one tier, takes it out of the
 * shorter-lived ones, and records the tier in the entry's type field. The clear methods empty one
 * tier each and leave the pinned and transient tiers alone.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ResourceCache {
    /**
     * Initial capacities are only sizing hints; each table grows as needed.
     */
    private static Hashtable transientCache = new Hashtable(100);
    private static Hashtable permanentCache = new Hashtable(100);
    private static Hashtable sessionCache = new Hashtable(100);
    private static Hashtable levelCache = new Hashtable(100);
    private static Hashtable pinnedCache = new Hashtable(30);

    // only entries held solely in the transient cache are reference-counted
    public static void release(String key, byte cacheType) {
        if (key == null) {
            return;
        }
        // A key found in any longer-lived tier is left untouched, so only entries held solely in
        // the transient tier lose a reference.
        SpriteImage pinned = (SpriteImage) pinnedCache.get(key);
        if (pinned != null) {
            return;
        }
        pinned = (SpriteImage) permanentCache.get(key);
        if (pinned != null) {
            return;
        }
        pinned = (SpriteImage) sessionCache.get(key);
        if (pinned != null) {
            return;
        }
        pinned = (SpriteImage) levelCache.get(key);
        if (pinned != null) {
            return;
        }
        pinned = (SpriteImage) transientCache.get(key);
        if (pinned != null) {
            // Example: refCount 2 drops to 1 and the entry stays; refCount 1 drops to 0 and the
            // key is removed from the transient tier.
            pinned.refCount--;
            if (pinned.refCount <= 0) {
                transientCache.remove(key);
            }
        }
    }

    public static ResourceCache getSession(String key) {
        ResourceCache found = (ResourceCache) sessionCache.get(key);
        return found;
    }

    public static ResourceCache getLevel(String key) {
        ResourceCache found = (ResourceCache) levelCache.get(key);
        return found;
    }

    /**
     * Returns null when no tier holds the key; the lookup order means a pinned entry hides a
     * same-keyed entry in a lower tier.
     */
    public static ResourceCache find(String key) {
        ResourceCache found = (ResourceCache) pinnedCache.get(key);
        if (found != null) {
            return found;
        }
        found = (ResourceCache) permanentCache.get(key);
        if (found != null) {
            return found;
        }
        found = (ResourceCache) sessionCache.get(key);
        if (found != null) {
            return found;
        }
        found = (ResourceCache) levelCache.get(key);
        if (found != null) {
            return found;
        }
        found = (ResourceCache) transientCache.get(key);
        if (found != null) {
            return found;
        }
        return null;
    }

    // moves the entry into the given tier, dropping it from the shorter-lived ones
    public static void store(String key, SpriteImage entry, byte type) {
        // Pinning takes the key out of every other tier, so a later release finds it in the pinned
        // tier and returns without counting.
        if (type == 4) {
            permanentCache.remove(key);
            transientCache.remove(key);
            sessionCache.remove(key);
            levelCache.remove(key);
            pinnedCache.put(key, entry);
            entry.type = 4;
        } else if (type == 1) {
            transientCache.remove(key);
            sessionCache.remove(key);
            levelCache.remove(key);
            permanentCache.put(key, entry);
            entry.type = 1;
        } else if (type == 2) {
            transientCache.remove(key);
            levelCache.remove(key);
            sessionCache.put(key, entry);
            entry.type = 2;
        } else if (type == 3) {
            transientCache.remove(key);
            levelCache.put(key, entry);
            entry.type = 3;
        } else if (type == 0) {
            transientCache.put(key, entry);
            entry.type = 0;
        }
    }

    /**
     * Clearing a tier does not reset the type field of the entries it held.
     */
    public static void clearPermanent() {
        permanentCache.clear();
    }

    public static void clearSession() {
        sessionCache.clear();
    }

    public static void clearLevel() {
        levelCache.clear();
    }
}
