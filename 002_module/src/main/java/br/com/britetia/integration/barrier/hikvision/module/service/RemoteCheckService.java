/*
 * Turns an access validation result into an action on the controller channel it names: either a
 * remote-check answer for a pending device event, or a remote door open. The async handler picks
 * the path. Each path finds the channel config by controller id through LoginService's static
 * registry. It then holds the config's lock while it checks that the channel is logged in and
 * active, calls RemoteCheckServiceClient or RemoteControlDoorServiceClient, and updates the
 * config's state. That state either moves to WAITING_MINOR_LOCK_OPEN_TYPE with the result attached
 * or is reset. Any exception inside the lock resets it, and finally releases the lock.
 */
package br.com.britetia.integration.barrier.hikvision.module.service;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.event.AccessControllerEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.AccessValidationResultEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.HikvisionCallbackEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.client.RemoteCheckServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.client.RemoteControlDoorServiceClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class RemoteCheckService {

    private final static Logger log = LoggerFactory.getLogger(RemoteCheckService.class);

    /**
     * Read only to get the module port for synthetic callback events in openDoor.
     */
    private final SettingService settingService;

    private final RemoteCheckServiceClient remoteCheckServiceClient;

    private final RemoteControlDoorServiceClient remoteControlDoorServiceClient;

    public RemoteCheckService(SettingService settingService,
                              RemoteCheckServiceClient remoteCheckServiceClient,
                              RemoteControlDoorServiceClient remoteControlDoorServiceClient) {
        this.settingService = settingService;
        this.remoteCheckServiceClient = remoteCheckServiceClient;
        this.remoteControlDoorServiceClient = remoteControlDoorServiceClient;
    }

    /**
     * Branches are tried in order. A result whose callback event carries a serial number always
     * takes the remote-check path, even with the push-button access code type. A successful result
     * with no callback event opens the door and keeps the channel's state, while a push-button
     * release code only opens the door. Anything else is only logged, such as a callback event
     * without a serial number or a failed result without one.
     */
    @EventListener
    @Async
    public void handler(AccessValidationResultEvent event) {
        // A null result only logs, since there is no controller id to find a channel with.
        if(event.getAccessValidationResult() != null){
            if(event.getAccessValidationResult().getCurrentCallbackEvent() != null &&
                    event.getAccessValidationResult().getCurrentCallbackEvent().getAccessControllerEvent() != null &&
                    event.getAccessValidationResult().getCurrentCallbackEvent().getAccessControllerEvent().getSerialNo() != null){
                remoteCheck(event);
            } else if (event.getAccessValidationResult().isSuccessCheckResult() && event.getAccessValidationResult().getCurrentCallbackEvent() == null) {
                openDoor(event, false);
            } else if (Constants.KEYACCESS_PUSH_BUTTON_RELEASE_ACCESS_CODE_TYPE.equals(event.getAccessValidationResult().getAccessCodeType())) {
                openDoor(event, true);
            } else {
                log.warn("Unknown access validation result : {}", event);
            }
        } else {
            log.warn("Access validation result is null : {}", event);
        }
    }

    /**
     * The lookup includes inactive channels so the guard below can reset them. An unknown
     * controller id only logs, as there is no config to reset.
     */
    private void remoteCheck(AccessValidationResultEvent event) {
        final var serialNo = event.getAccessValidationResult().getCurrentCallbackEvent().getAccessControllerEvent().getSerialNo();

        LoginService.getChannelMapByControllerId(event.getAccessValidationResult().getControllerId())
                .ifPresentOrElse(config-> {
                    final var lock = config.getLock();
                    lock.lock();
                    try {
                        // Returning leaves only the lambda; finally still releases the lock.
                        if (!config.isLoggedIn() || !config.isActive()) {
                            log.warn("Remote check not executed because channel not logged or active : event={}, config={}", event, config);

                            config.reset();
                            return;
                        }

                        // Rejects a result whose serial number differs from the event the channel
                        // currently holds, or arrives when it holds none. For example, a result
                        // for serial 41 after the channel moved to serial 42 resets the channel
                        // instead of answering the device.
                        if (config.getCurrentCallbackEvent() == null ||
                                config.getCurrentCallbackEvent().getAccessControllerEvent() == null ||
                                config.getCurrentCallbackEvent().getAccessControllerEvent().getSerialNo() == null ||
                                !config.getCurrentCallbackEvent().getAccessControllerEvent().getSerialNo().equals(serialNo)) {

                            log.error("Remote check not executed because result serialNo is not equals current callback srialNo : validationResultEvent={}, callbackEven={}, config={}",
                                    event, config.getCurrentCallbackEvent(), config);

                            config.reset();
                            return;
                        }
                        // An empty Optional from the client leaves the channel state untouched,
                        // unlike openDoor, which resets on an empty answer.
                        remoteCheckServiceClient.remoteCheck(serialNo, event.getAccessValidationResult().getCheckResult(), config)
                                .ifPresent(status -> {
                                    // Auto-pass results reset the channel whatever the status
                                    // code, so they never reach the waiting state.
                                    if (event.getAccessValidationResult().isAutoPass()) {
                                        config.reset();
                                    } else if (Constants.OK.equals(status.getStatusCode())) {
                                        if(event.getAccessValidationResult().isSuccessCheckResult()) {
                                            // Only a successful check with an OK status keeps the
                                            // channel busy, storing the result with the config's
                                            // current callback event attached through
                                            // currentCallbackEvent.
                                            config.currentStatus(Constants.WAITING_MINOR_LOCK_OPEN_TYPE)
                                                    .currentAccessValidationResult(event.getAccessValidationResult().currentCallbackEvent(config.getCurrentCallbackEvent()));
                                        } else {
                                            log.debug("Resetting status because remote check result failed : event={}, config={}",
                                                    event, config);
                                            config.reset(); //unauthorized
                                        }
                                    } else {
                                        log.debug("Resetting status because remote check request failed : event={}, config={}",
                                                event, config);
                                        config.reset();
                                    }
                                });
                    } catch (Exception e) {
                        // Covers client failures and null values met while reading the result.
                        log.error("Resetting status because remote check request failed : event={}, config={}",
                                event, config, e);
                        config.reset(); //unavailable
                    } finally {
                        lock.unlock();
                    }
                },
                ()-> log.warn("Remote check not executed because not found channel : {}", event)
        );
    }

    /**
     * onlyOpenDoor is true on the push-button path: the door is opened and the channel reset.
     * Otherwise a successful result with an OK answer stores a synthetic callback event built from
     * the result. That event has the same shape as the device event remoteCheck stores, so the
     * channel ends in the same waiting state.
     */
    private void openDoor(AccessValidationResultEvent event, boolean onlyOpenDoor) {
        final var accessValidationResult = event.getAccessValidationResult();

        LoginService.getChannelMapByControllerId(accessValidationResult.getControllerId())
                .ifPresentOrElse(config -> {

                            final var lock = config.getLock();
                            lock.lock();

                            try {
                                // Same guard as in remoteCheck; the return exits only the lambda
                                // and finally unlocks.
                                if (!config.isLoggedIn() || !config.isActive()) {
                                    log.warn("Remote control door not executed because channel not logged or active : onlyOpenDoor={}, event={}, config={}",
                                            onlyOpenDoor, event, config);

                                    config.reset();
                                    return;
                                }

                                // The barrier door number is both the door to open and the
                                // synthetic event's card reader number.
                                final var doorNo = accessValidationResult.getBarrierDoor();

                                // An empty answer from the client resets the channel, as the last
                                // argument of ifPresentOrElse shows.
                                remoteControlDoorServiceClient.openDoor(doorNo, config)
                                        .ifPresentOrElse(status -> {
                                                    // Push-button opens and auto-pass results reset even
                                                    // when the status code is not OK.
                                                    if (onlyOpenDoor || accessValidationResult.isAutoPass()) {
                                                        log.debug("Remote control door executed : onlyOpenDoor={}, event={}, config={}",
                                                                onlyOpenDoor, event, config);

                                                        config.reset();
                                                    } else if (Constants.OK.equals(status.getStatusCode())) {
                                                        if (accessValidationResult.isSuccessCheckResult()) {

                                                            // Throws NullPointerException when the result has no
                                                            // event date time, as a missing person id does
                                                            // below, and the catch then resets the channel. The
                                                            // synthetic event's port is the module port when
                                                            // settings have been saved, else the channel's
                                                            // CommInfo port. Fields the result cannot supply,
                                                            // such as channel id and serial numbers, are set to
                                                            // -1.
                                                            final var eventDateTime = accessValidationResult.getEventDateTime().toString();

                                                            // synthetic callback event standing in for the door-open event
                                                            config.currentStatus(Constants.WAITING_MINOR_LOCK_OPEN_TYPE)
                                                                    .currentAccessValidationResult(accessValidationResult.currentCallbackEvent(HikvisionCallbackEvent.builder()
                                                                            .ipAddress(config.getCommInfo().getLocalIPAddress())
                                                                            .portNo(settingService.findOne().map(s -> s.getModulePort())
                                                                                    .orElse(config.getCommInfo().getPort()))
                                                                            .channelID(-1)
                                                                            .dateTime(eventDateTime)
                                                                            .activePostCount(-1)
                                                                            .eventType(Constants.ACCESS_CONTROLLER_EVENT_TYPE)
                                                                            .eventState("inactive")
                                                                            .eventDescription("Access Controller Event")
                                                                            .accessControllerEvent(AccessControllerEvent.builder()
                                                                                    .deviceName("Access Turnstile System")
                                                                                    .majorEventType(Constants.MAJOR_EVENT_TYPE)
                                                                                    .subEventType(Constants.MINOR_QRCODE_PASS_TYPE)
                                                                                    .time(eventDateTime)
                                                                                    .name("")
                                                                                    .cardReaderNo(doorNo)
                                                                                    .employeeNoString(accessValidationResult.getPersonId().toString())
                                                                                    .cardNo(accessValidationResult.getIdentifier())
                                                                                    .cardType(1)
                                                                                    .serialNo(-1)
                                                                                    .currentVerifyMode(Constants.QRCODE_MEDIA_TYPE)
                                                                                    .remoteCheck(false)
                                                                                    .currentEvent(false)
                                                                                    .frontSerialNo(-1)
                                                                                    .build())
                                                                            .build()));

                                                            log.debug("Remote control door executed and changed current status : onlyOpenDoor={}, event={}, config={}",
                                                                    onlyOpenDoor, event, config);
                                                        } else {
                                                            log.debug("Resetting status because remote control door result failed : event={}, config={}",
                                                                    event, config);
                                                            config.reset(); //unauthorized
                                                        }
                                                    } else {
                                                        log.debug("Resetting status because remote control door request failed : event={}, config={}",
                                                                event, config);
                                                        config.reset();
                                                    }
                                                },
                                                () -> config.reset()
                                        );

                            } catch (Exception e) {
                                log.error("Resetting status because remote control door request failed : event={}, config={}",
                                        event, config, e);
                                config.reset(); //unavailable
                            } finally {
                                lock.unlock();
                            }
                        },
                        () -> log.warn("Remote control door not executed because not found channel : {}", event)
                );
    }

}
