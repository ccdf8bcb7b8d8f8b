/*
 * Three states; PM_None means no flash is shown.
 */
package app.exchange;

/**
 * Direction of the last price change of a row, shown as a short green or red flash.
 */
public enum PriceMovement {
    PM_None,
    PM_Up,
    PM_Down
}
