// Replacement of the treasury framework's bank service: the steps the platform's bank channel runs.
package kd.tmc.fbp.service.ebservice.service;

import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;

public interface IEBService<T> {
    boolean validate();

    void beforeRequest();

    IEBRequestBuilder getRequestBuilder();

    void handleResultBody(String resultBody);

    void rollback(String errMsg, Exception e);

    void handleEBException(String resultBody, String errMsg, Exception e);

    BankLogInfo getBankLogInfo();

    T getEBResult();
}
