// Stand-in of the platform's error level.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
