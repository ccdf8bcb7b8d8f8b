package com.cyronia.mslibraries.msengage.send_feedback;

/**
 * The feedback Lambda interface that FeedbackSender builds beside ProcessFeedbackApi; it has no
 * functions of its own, feedback goes through ProcessFeedbackApi.process.
 */
public interface FeedbackLambdaApi {
}
