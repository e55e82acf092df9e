// Stand-in of the platform's list filter event: the list's filters, its main-org filter and the list itself.
package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final Object source;
    private final List<QFilter> qFilters;
    private final QFilter mainOrgQFilter;

    public SetFilterEvent(Object source, List<QFilter> qFilters, QFilter mainOrgQFilter) {
        this.source = source;
        this.qFilters = qFilters;
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public Object getSource() {
        return source;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }
}
