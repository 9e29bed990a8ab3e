/*
 * Stand-in for the session-replay SDK, which no registry here serves. A session is built for the
 * application and started; with no replay service to record to, a started session only keeps its
 * state.
 */
package replay;

import android.app.Application;

public final class SessionReplay {
    private SessionReplay() {}

    public static final class Session {
        private final Application application;
        private boolean started;

        public Session(Application application) {
            this.application = application;
        }

        public Session build() {
            return this;
        }

        public void start() {
            started = true;
        }
    }
}
