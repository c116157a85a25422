/* Stand-in for the wheel picker library's changed listener: onChanged gets the new current index. */
package wheel.picker.widget;

public interface OnWheelChangedListener {
    void onChanged(int newValue);
}
