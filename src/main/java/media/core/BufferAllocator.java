package media.core;

import C.J_2;

import Q.a_2;

import java.util.Arrays;

public final class BufferAllocator {

    public final boolean recycleBuffers;

    public final int individualAllocationSize;

    public int allocationCount;

    public int targetBufferBytes;

    public int pendingBytes;

    public a_2[] availableAllocations;

    /**
     * Starts with 65536-byte allocations, recycling turned on and room for 100 pooled entries.
     */
    public BufferAllocator() {
        this.recycleBuffers = true;
        this.individualAllocationSize = 65536;
        this.allocationCount = 0;
        this.availableAllocations = new a_2[100];
    }

    public final synchronized void setTargetBufferSize(int targetBufferSize) {
        boolean targetBufferSizeReduced = targetBufferSize < this.targetBufferBytes;
        this.targetBufferBytes = targetBufferSize;
        // Only a smaller target can leave surplus pooled entries, so a larger target skips trim.
        if (targetBufferSizeReduced) {
            trim();
        }
    }

    public final synchronized void trim() {
        int targetAllocationCount =
                Math.max(0, J_2.e(this.targetBufferBytes, this.individualAllocationSize) - this.pendingBytes);
        if (targetAllocationCount >= this.allocationCount) {
            return;
        }
        // Nulling the surplus slots drops their references. The target count never falls below
        // zero.
        Arrays.fill(availableAllocations, targetAllocationCount, allocationCount, null);
        allocationCount = targetAllocationCount;
    }

}
