// Stand-in of the platform's ways of showing a form.
package kd.bos.form;

public enum ShowType {
    /**
     * Only two of the platform's show types are defined here.
     */
    MainNewTabPage, Modal
}
