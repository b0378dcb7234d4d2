/*
 * Wraps a value so that it is consumed once: getContentIfNotHandled returns it the first time and
 * null after that, while peekContent always returns it.
 */
package gg.ralvolin.billing.service.store;

final class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    Event(T content) {
        this.content = content;
    }

    T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        } else {
            hasBeenHandled = true;
            return content;
        }
    }

    T peekContent() {
        return content;
    }

}
