// Stand-in of the platform's message types.
package kd.bos.form;

public enum MessageTypes {
    /**
     * Only Default here, while the platform's enum has more message types.
     */
    Default
}
