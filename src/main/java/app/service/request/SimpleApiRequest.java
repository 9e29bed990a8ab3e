/*
 * Lets subclasses construct a ServiceRequest with a null service name, which buildParamMap then
 * stores under serviceName.
 */
package app.service.request;

public abstract class SimpleApiRequest extends ServiceRequest
{

    protected SimpleApiRequest()
    {
        super(null);
    }
}
