/*
 * Declares the one Lambda call for feedback: the annotation binds process to its deployed function
 * name.
 */
package com.cyronia.mslibraries.msengage.send_feedback;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

/**
 * The feedback Lambda function, invoked through LambdaInvokerFactory.
 */
public interface ProcessFeedbackApi {

    /**
     * This name must match the deployed function, or the call fails when it is invoked.
     */
    @LambdaFunction(functionName = "ProcessFeedbackAndroid")
    SendFeedbackResponseClass process(SendFeedbackRequestClass request);
}
