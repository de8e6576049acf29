/*
 * Stands in for the Matomo Android tracker library (org.matomo.sdk, not served by Maven Central):
 * the builder of tracking calls (screen views, events, goals) handed to a Tracker.
 */
package org.matomo.sdk.extra;

import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;

public class TrackHelper {

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public Goal goal(int idGoal) {
        return new Goal(idGoal);
    }

    public abstract static class BaseEvent {

        abstract TrackMe build();

        public void with(Tracker tracker) {
            tracker.track(build());
        }
    }

    public static class Screen extends BaseEvent {
        private final String path;
        private String title;

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        @Override
        TrackMe build() {
            // A null path is dropped from the call here, unlike Matomo, whose Screen throws
            // IllegalArgumentException when built without a path.
            return new TrackMe().set("url", path).set("action_name", title);
        }
    }

    public static class EventBuilder extends BaseEvent {
        private final String category;
        private final String action;
        private String name;

        EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        TrackMe build() {
            return new TrackMe().set("e_c", category).set("e_a", action).set("e_n", name);
        }
    }

    public static class Goal extends BaseEvent {
        private final int idGoal;
        private Float revenue;

        Goal(int idGoal) {
            this.idGoal = idGoal;
        }

        public Goal revenue(Float revenue) {
            this.revenue = revenue;
            return this;
        }

        @Override
        TrackMe build() {
            return new TrackMe().set("idgoal", String.valueOf(idGoal))
                    .set("revenue", revenue == null ? null : String.valueOf(revenue));
        }
    }
}
