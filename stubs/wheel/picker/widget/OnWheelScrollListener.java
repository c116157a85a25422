/* Stand-in for the wheel picker library's scroll listener (the tap-to-pick stand-in wheel does not scroll). */
package wheel.picker.widget;

public interface OnWheelScrollListener {
}
