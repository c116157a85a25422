/*
 * Stand-in for the wheel picker library's changing listener (OnWheelChangedListener, short name c.a.a.b_2):
 * a(int) gets the new current index.
 */
package c.a.a;

public interface b_2 {
    void a(int index);
}
