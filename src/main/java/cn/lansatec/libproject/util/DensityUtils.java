package cn.lansatec.libproject.util;

/**
 * The same conversions as DensityUtil, under the name that the views use.
 */
public class DensityUtils extends DensityUtil {
}
