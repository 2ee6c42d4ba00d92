package com.gallavio.sync;

/** A ChangesTracker that can also count the pending changes without a sync. */
public interface ChangeTracker extends ChangesTracker {

    boolean hasChanges();

    ChangeCount getChangeCount();

    /** Counts of the changes waiting to be sent. */
    public static class ChangeCount {
        private int newItemsCount;
        private int updatedItemsCount;
        private int deletedItemsCount;

        public int getNewItemsCount() { return newItemsCount; }
        public void setNewItemsCount(int n) { newItemsCount = n; }
        public int getUpdatedItemsCount() { return updatedItemsCount; }
        public void setUpdatedItemsCount(int n) { updatedItemsCount = n; }
        public int getDeletedItemsCount() { return deletedItemsCount; }
        public void setDeletedItemsCount(int n) { deletedItemsCount = n; }
        public void setNewCount(int n) { newItemsCount = n; }
        public void setUpdatedCount(int n) { updatedItemsCount = n; }
        public void setDeletedCount(int n) { deletedItemsCount = n; }
        public void setNew(int n) { newItemsCount = n; }
        public void setUpdated(int n) { updatedItemsCount = n; }
        public void setDeleted(int n) { deletedItemsCount = n; }
        public int getAddedCount() { return newItemsCount; }
        public int getUpdatedCount() { return updatedItemsCount; }
        public int getDeletedCount() { return deletedItemsCount; }
        public int getTotalCount() { return newItemsCount + updatedItemsCount + deletedItemsCount; }
        public boolean hasChanges() { return getTotalCount() > 0; }
    }
}
