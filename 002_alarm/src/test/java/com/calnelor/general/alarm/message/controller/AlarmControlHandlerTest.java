/*
 * Unit-tests AlarmControlHandler's decision on whether to send, which returns a pair of the send
 * flag and the count of calls for the key within the current interval. The tests cover four cases:
 * one send per key per interval, sampling of repeats, notifies added later through
 * AlarmPropertyChangedEvent, and exception content whose message the handler declines. Each test
 * builds its own AlarmProperties and handler, so no state is shared between them.
 */
package com.calnelor.general.alarm.message.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnelor.general.alarm.configuration.AlarmProperties;
import com.calnelor.general.alarm.configuration.NotifyProperties;
import com.calnelor.general.alarm.configuration.refresh.AlarmPropertyChangedEvent;
import com.calnelor.general.alarm.message.handler.ding.ExceptionAlarmContent;

import io.vavr.Tuple;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class AlarmControlHandlerTest {

    /**
     * Builds an enabled notify with the given id and interval in seconds; sample and exclusions
     * stay at their defaults.
     */
    private static NotifyProperties notify(String notifyId, int intervalSeconds) {
        NotifyProperties notify = new NotifyProperties();
        notify.setNotifyId(notifyId);
        notify.setEnabled(true);
        notify.setIntervalSeconds(intervalSeconds);
        return notify;
    }

    @Test
    void aKeyIsSentOncePerIntervalAndOnlyWhileEnabled() throws InterruptedException {
        NotifyProperties notify = notify("slow", 1);
        AlarmProperties alarmProperties = new AlarmProperties();
        alarmProperties.setNotifies(List.of(notify));
        AlarmControlHandler handler = new AlarmControlHandler(alarmProperties);

        // The first call for a key sends with count 1. A repeat within the one-second interval is
        // refused, and a different key is counted separately.
        assertThat(handler.isSendAlarm("k", notify)).isEqualTo(Tuple.of(true, 1));
        assertThat(handler.isSendAlarm("k", notify)._1).isFalse();
        assertThat(handler.isSendAlarm("other", notify)._1).isTrue();
        // 1.2 s is past the one-second interval, so the key starts again at count 1.
        Thread.sleep(1200);
        assertThat(handler.isSendAlarm("k", notify)).isEqualTo(Tuple.of(true, 1));

        // Once the notify is disabled, even a key never seen before is refused.
        notify.setEnabled(false);
        assertThat(handler.isSendAlarm("new", notify)._1).isFalse();
    }

    @Test
    void repeatsWithinTheIntervalAreSentAtEverySampleCount() {
        NotifyProperties notify = notify("sampled", 60);
        // With sample 2 and a 60-second interval, the first call and the calls at counts 2 and 4
        // are sent, while counts 3 and 5 are not.
        notify.setSample(2);
        AlarmProperties alarmProperties = new AlarmProperties();
        alarmProperties.setNotifies(List.of(notify));
        AlarmControlHandler handler = new AlarmControlHandler(alarmProperties);

        assertThat(List.of(handler.isSendAlarm("k", notify), handler.isSendAlarm("k", notify),
                handler.isSendAlarm("k", notify), handler.isSendAlarm("k", notify), handler.isSendAlarm("k", notify)))
                .containsExactly(Tuple.of(true, 1), Tuple.of(true, 2), Tuple.of(false, 3), Tuple.of(true, 4), Tuple.of(false, 5));
    }

    @Test
    void aNotifyAddedByARefreshIsControlledFromThen() {
        AlarmProperties alarmProperties = new AlarmProperties();
        AlarmControlHandler handler = new AlarmControlHandler(alarmProperties);
        NotifyProperties added = notify("added", 60);
        // The handler was built from empty properties, so a notify it does not know is refused.
        assertThat(handler.isSendAlarm("k", added)._1).isFalse();

        alarmProperties.setNotifies(List.of(added));
        // After the change event carries the new list, the same notify is controlled and sends.
        handler.onAlarmPropertyChanged(new AlarmPropertyChangedEvent(this, alarmProperties));
        assertThat(handler.isSendAlarm("k", added)._1).isTrue();
    }

    @Test
    void excludedExceptionMessagesAreNotAlarmed() {
        NotifyProperties notify = notify("exception-notify-id", 60);
        AlarmProperties alarmProperties = new AlarmProperties();
        alarmProperties.setNotifies(List.of(notify));
        AlarmControlHandler handler = new AlarmControlHandler(alarmProperties);

        // This notify has no exclusion configured, yet an IOException with "broken pipe" is
        // refused while "disk full" is sent. The rule lives in the handler or in
        // ExceptionAlarmContent.
        assertThat(handler.isSendAlarm(new ExceptionAlarmContent(new IOException("broken pipe"), "com.calnelor"), notify)._1).isFalse();
        assertThat(handler.isSendAlarm(new ExceptionAlarmContent(new IOException("disk full"), "com.calnelor"), notify)._1).isTrue();
    }
}
