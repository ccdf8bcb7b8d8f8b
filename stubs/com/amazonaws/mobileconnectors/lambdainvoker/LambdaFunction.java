// Stand-in for the AWS Android SDK (aws-android-sdk-lambda): com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction.
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface method as a Lambda function; an empty functionName means the method's name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
    String functionName() default "";

    String qualifier() default "";
}
