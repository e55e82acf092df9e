// Stand-in of the platform's conversion rule.
package kd.bos.entity.botp;

public class ConvertRuleElement {
    private final GroupByPolicy groupByPolicy;

    public ConvertRuleElement(GroupByPolicy groupByPolicy) {
        this.groupByPolicy = groupByPolicy;
    }

    public GroupByPolicy getGroupByPolicy() {
        return groupByPolicy;
    }
}
