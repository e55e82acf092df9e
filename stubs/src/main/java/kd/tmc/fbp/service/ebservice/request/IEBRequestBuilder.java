// Replacement of the treasury framework's bank request builder: the body the platform sends to the bank.
package kd.tmc.fbp.service.ebservice.request;

public interface IEBRequestBuilder {
    String getRequestBody();
}
