package com.jidesoft.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;

import com.jidesoft.marker.Marker;

/**
 * Stand-in for JIDE's commercial marker model (not on any registry): the markers of a
 * {@link CodeEditor}'s text. Their offsets follow the edits of the document: text inserted before
 * a marker moves it, text inserted inside it widens it, removed text shrinks or moves it. Listeners
 * hear of every marker added or removed.
 */
public class MarkerModel {

    private final List<Marker> markers = new ArrayList<>();
    private final EventListenerList listeners = new EventListenerList();

    MarkerModel(Document document) {
        document.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                for (Marker marker : markers) {
                    if (marker.getStartOffset() >= e.getOffset()) {
                        marker.setStartOffset(marker.getStartOffset() + e.getLength());
                        marker.setEndOffset(marker.getEndOffset() + e.getLength());
                    } else if (marker.getEndOffset() > e.getOffset()) {
                        marker.setEndOffset(marker.getEndOffset() + e.getLength());
                    }
                }
            }

            public void removeUpdate(DocumentEvent e) {
                for (Marker marker : markers) {
                    marker.setStartOffset(afterRemoval(marker.getStartOffset(), e.getOffset(), e.getLength()));
                    marker.setEndOffset(afterRemoval(marker.getEndOffset(), e.getOffset(), e.getLength()));
                }
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /**
     * Where an offset ends up when length characters at offset are removed.
     */
    private static int afterRemoval(int position, int offset, int length) {
        if (position <= offset) {
            return position;
        }
        return position >= offset + length ? position - length : offset;
    }

    public Marker addMarker(int startOffset, int endOffset, int type, String toolTipText) {
        Marker marker = new Marker(startOffset, endOffset, type, toolTipText);
        markers.add(marker);
        fireStateChanged();
        return marker;
    }

    public void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            fireStateChanged();
        }
    }

    /**
     * A copy, in the order the markers were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * The markers from whose start to before whose end the offset lies.
     */
    public List<Marker> getMarkersAt(int offset) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : markers) {
            if (offset >= marker.getStartOffset() && offset < marker.getEndOffset()) {
                found.add(marker);
            }
        }
        return found;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
