// Replacement of the treasury framework's operation validator: the messages it adds, by entity.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {
    private final Map<ExtendedDataEntity, List<String>> messages = new LinkedHashMap<>();

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    /**
     * The level argument is dropped and only the text is kept, unlike the platform's validator,
     * whose results carry each message's level.
     */
    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        messages.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getMessages() {
        return messages;
    }
}
