package com.evdaro.zone.lib.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventsTest {

    private final List<Event> mReceived = new ArrayList<>();
    private final EventListener mListener = mReceived::add;

    @Test
    public void aDispatcherDeliversEventsToTheListenersOfTheirType() {
        DefaultEventDispatcher dispatcher = new DefaultEventDispatcher();
        dispatcher.addEventListener(mListener, ProgressEvent.COMPLETE);
        dispatcher.addEventListener(mListener, ProgressEvent.COMPLETE);

        assertFalse(dispatcher.dispatchEvent(new ProgressEvent(ProgressEvent.START)));
        ProgressEvent complete = new ProgressEvent(ProgressEvent.COMPLETE);
        assertTrue(dispatcher.dispatchEvent(complete));
        assertEquals(1, mReceived.size());
        assertSame(dispatcher, mReceived.get(0).getTarget());

        dispatcher.removeEventListener(mListener);
        assertFalse(dispatcher.dispatchEvent(complete));
        assertEquals(1, mReceived.size());
    }

    @Test
    public void theNotificationCenterDeliversToEveryListenerOfTheType() {
        NotificationCenter center = NotificationCenter.getInstance();
        List<Event> other = new ArrayList<>();
        EventListener second = other::add;
        center.addEventListener(mListener, ErrorEvent.ERROR);
        center.addEventListener(second, ErrorEvent.ERROR);
        try {
            ErrorEvent error = new ErrorEvent(ErrorEvent.ERROR);
            assertTrue(center.dispatchEvent(error));
            assertEquals(List.of(error), mReceived);
            assertEquals(List.of(error), other);
            assertSame(center, error.getTarget());
        } finally {
            center.removeEventListener(mListener);
            center.removeEventListener(second);
        }
        assertFalse(center.hasEventListener(mListener));
    }

    @Test
    public void aDataEventListenerKeepsTheFirstDataAndRemovesItself() {
        DefaultEventDispatcher dispatcher = new DefaultEventDispatcher();
        DataEventListener<String> listener = new DataEventListener<String>() {
        };
        dispatcher.addEventListener(listener, DataEvent.DATA);

        assertTrue(dispatcher.dispatchEvent(new DataEvent<>(DataEvent.DATA, "first")));
        assertEquals("first", listener.mData);
        assertFalse(dispatcher.dispatchEvent(new DataEvent<>(DataEvent.DATA, "second")));
        assertEquals("first", listener.mData);
        assertFalse(dispatcher.hasEventListener(listener));
    }
}
