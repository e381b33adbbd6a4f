/*
 * Carries a short code and a byte level; the constructor ignores its sprite argument.
 */
package unnamed;

final class EntryRecord {

    short code;

    byte level;

    EntryRecord(AnimationSprite sprite) {
    }

}
