// Stand-in of the platform's API result.
package kd.bos.entity.api;

public class ApiResult {
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.data = data;
        return result;
    }

    public Object getData() {
        return data;
    }
}
