/*
 * Static state shared across the program: the player, currentScreen, timing values, and hashtables
 * for cached images, sounds, strings and players on the map.
 */
package unnamed;

import java.util.Hashtable;

/** 全局变量 */
public final class Globals {
    public static PlayerCharacter player;
    public static BattleActor currentScreen;
    public static long startTime;
    public static long elapsed;
    public static Hashtable imageCache = new Hashtable();
    public static Hashtable soundCache = new Hashtable();
    public static Hashtable stringTable;
    public static Hashtable playersOnMap;

    static {
        playersOnMap = new Hashtable();
        stringTable = new Hashtable();
    }
}
