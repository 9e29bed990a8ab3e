package support;

import app.reminder.Prescription;

import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;

import java.util.List;

/**
 * Finds the response entry (RxDetails) of a prescription row by its Rx number, searching from a
 * given index so that rows walked in list order resume where the last match ended.
 */
public final class PrescriptionMatcher {

    private PrescriptionMatcher() {
    }

    public static MatchResult match(int searchFrom, Prescription rx, List<PrescriptionListResponse.RxDetails> list) {
        int size = list == null ? 0 : list.size();
        for (int n = 0; n < size; n++) {
            // From searchFrom to the end first, then from the start up to searchFrom.
            int i = (Math.max(searchFrom, 0) + n) % size;
            if (rx.equals(list.get(i))) {
                return new MatchResult(true, i + 1, list.get(i));
            }
        }
        return new MatchResult(false, searchFrom, null);
    }

    public static final class MatchResult {
        private final boolean match;
        private final int nextIndex;
        private final PrescriptionListResponse.RxDetails details;

        MatchResult(boolean match, int nextIndex, PrescriptionListResponse.RxDetails details) {
            this.match = match;
            this.nextIndex = nextIndex;
            this.details = details;
        }

        public boolean isMatch() {
            return match;
        }

        public int getNextIndex() {
            return nextIndex;
        }

        public PrescriptionListResponse.RxDetails getMatch() {
            return details;
        }
    }
}
