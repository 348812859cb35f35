package android.support.v4.view.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Stand-in for AccessibilityRecordCompat (obfuscated ae): static a() obtains a new record;
 * a(boolean) scrollable, a(int) item count, b(int) from index, c(int) to index.
 */
public final class ae {
    private final AccessibilityRecord record;

    private ae(AccessibilityRecord record) {
        this.record = record;
    }

    public static ae a() {
        return new ae(AccessibilityRecord.obtain());
    }

    public void a(boolean scrollable) {
        record.setScrollable(scrollable);
    }

    public void a(int count) {
        record.setItemCount(count);
    }

    public void b(int index) {
        record.setFromIndex(index);
    }

    public void c(int index) {
        record.setToIndex(index);
    }
}
