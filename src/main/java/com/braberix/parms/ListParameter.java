package com.braberix.parms;

import com.braberix.context.Context;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A parameter whose value is an element of the configured list, picked at random or in turn.
 */
public class ListParameter extends ParameterBase {

    public static final String PICK_RANDOM = "random";
    public static final String PICK_SEQUENTIAL = "sequential";

    private List<Object> mList = null;
    private String mPick = PICK_RANDOM;

    // Position of the next sequential pick, shared by all requests.
    private final AtomicInteger mNext = new AtomicInteger();

    public void setList(List<Object> list) {
        mList = list;
    }

    public void setPick(String pick) {
        mPick = pick;
    }

    @Override
    protected Object doGetValue(Context c) {
        int size = mList.size();
        // Any pick other than "sequential" (case ignored) is random. floorMod keeps the index in
        // range after the counter wraps negative: -1 with size 3 gives 2. The list must not be
        // empty.
        int index = PICK_SEQUENTIAL.equalsIgnoreCase(mPick)
                ? Math.floorMod(mNext.getAndIncrement(), size)
                : ThreadLocalRandom.current().nextInt(size);
        return mList.get(index);
    }
}
