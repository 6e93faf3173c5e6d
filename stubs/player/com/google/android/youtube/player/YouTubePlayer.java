/*
 * Stand-in for the video player of the outside player library, which no registry here serves and
 * whose renderer this machine lacks. It keeps the loaded list of video ids and the one playing,
 * and draws nothing.
 */
package com.google.android.youtube.player;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    private final List<String> videoIds = new ArrayList<>();
    private int index;

    public void loadVideos(List<String> videoIds, int startIndex, int timeMillis) {
        this.videoIds.clear();
        this.videoIds.addAll(videoIds);
        index = startIndex;
    }

    public void next() {
        if (index < videoIds.size() - 1)
            index++;
    }

    public void previous() {
        if (index > 0)
            index--;
    }

    /** The id of the video playing, or null before a list is loaded. */
    public String getCurrentVideoId() {
        return videoIds.isEmpty() ? null : videoIds.get(index);
    }
}
