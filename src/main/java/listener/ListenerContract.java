/*
 * Groups listener-related interfaces; ListenerSetup is its only member.
 */
package listener;

public interface ListenerContract {

    /** A screen that attaches its view listeners in one place. */
    interface ListenerSetup {
        void setListeners();
    }
}
