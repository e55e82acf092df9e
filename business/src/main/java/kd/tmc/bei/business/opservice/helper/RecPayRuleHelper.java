/*
 * Refreshes the rule name of transaction details on a background thread. It asks the cash app's
 * rule service for each detail's name and saves that detail on its own.
 */
package kd.tmc.bei.business.opservice.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 收付款规则回写
 */
public class RecPayRuleHelper {
    private static final Log logger = LogFactory.getLog(RecPayRuleHelper.class);

    /** In the background, each detail's rule name again from the cash app's rule service, saved. */
    public static Thread asynRecPayRuleWriteByDetailAndType(List<DynamicObject> details) {
        // The thread is started here and returned unjoined; a caller that needs the names written
        // must join it.
        Thread writer = new Thread(() -> {
            for (DynamicObject detail : details) {
                try {
                    detail.set("rulename", DispatchServiceHelper.invokeBizService("fi", "cas", "RecPayRuleHelper",
                            "getNameByDetailApi", new Object[]{detail}));
                    SaveServiceHelper.save(new DynamicObject[]{detail});
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        });
        writer.start();
        return writer;
    }
}
