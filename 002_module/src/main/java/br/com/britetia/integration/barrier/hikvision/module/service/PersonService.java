/*
 * Runs person, photo and card operations on the barrier channels known to LoginService, driven by
 * application events that each handler receives asynchronously. For each request, a handler reads
 * the channel map and keeps only the channels the request names. It calls the subject and card
 * clients per channel, turns each device status or error into a payload entry on a response DTO,
 * and publishes a response event through EventPublisherService. Saving or updating a person
 * replaces the person's cards before the face photo is sent, and a new subject is created before
 * its cards. Save requests that ask for fast responses also publish one response event per channel
 * before the aggregated one. The only mutable state shared between requests is the round-robin
 * counter used to pick a device for photo checks.
 */
package br.com.britetia.integration.barrier.hikvision.module.service;

import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.enumerator.CategoryEnum;
import br.com.britetia.integration.barrier.hikvision.module.enumerator.SourceEnum;
import br.com.britetia.integration.barrier.hikvision.module.event.DeleteIdentifierEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.DeletePersonRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.DeletePersonResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.EraseUsersEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.EraseUsersResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.PhotoCheckRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.PhotoCheckResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.RestartLoginAuthCheckEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SaveIdentifierEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SavePersonRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.SavePersonResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.UpdatePersonRequestEvent;
import br.com.britetia.integration.barrier.hikvision.module.event.UpdatePersonResponseEvent;
import br.com.britetia.integration.barrier.hikvision.module.exception.BarrierIntegrationException;
import br.com.britetia.integration.barrier.hikvision.module.service.client.CardServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.client.SubjectServiceClient;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.CommInfo;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.DeletePersonResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.EraseUsersResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.GetSubjectListHikvisionResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionCheckResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionModuleResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.PayloadResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.PersonPayloadResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.PhotoCheckRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.PhotoCheckResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.Requestable;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SavePersonResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SaveSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.TransactionDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.UpdatePersonRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.UpdatePersonResponseDTO;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose handlers run on the async executor and then fan out again over parallel
 * streams, so one request batch is processed on several threads at once.
 */
@Service
public class PersonService {

	private final static Logger log = LoggerFactory.getLogger(PersonService.class);

	private final EventPublisherService eventPublisherService;
	private final SubjectServiceClient subjectServiceClient;
	private final CardServiceClient cardServiceClient;
	/**
	 * Shared by all photo-check requests and only ever incremented; getOnlineDevice reads it
	 * modulo the number of logged-in channels to rotate between devices.
	 */
	private final AtomicInteger roundRobinSelectorCurrentIndex;
	
	/**
	 * Defaults to false when the property is absent, in which case the erase handler answers with
	 * a not-implemented status and makes no device call.
	 */
	@Value("${application.erase-users.rest-call-enabled:false}")
	private boolean eraseUsersRestCallEnabled;

	/**
	 * The counter starts at 0, so the first round-robin pick is the logged-in channel with the
	 * lowest controller id.
	 */
	public PersonService(EventPublisherService eventPublisherService, SubjectServiceClient subjectServiceClient, CardServiceClient cardServiceClient) {
		this.eventPublisherService = eventPublisherService;
		this.subjectServiceClient = subjectServiceClient;
		this.cardServiceClient = cardServiceClient;
		this.roundRobinSelectorCurrentIndex = new AtomicInteger(0);
	}

	/**
	 * Handles a batch of people in parallel; the result list keeps the request order because a
	 * parallel map over a list still collects in encounter order.
	 */
	@Async
	@EventListener
	public void handler(SavePersonRequestEvent event) {
		// One timestamp for the whole batch, so every channel's "init" statistic records when the
		// batch started, not when that channel began.
		long init = System.currentTimeMillis();
		List<SavePersonRequestDTO> savePeopleRequests = event.getTransaction().getPayload();
		boolean isUseFastResponse = event.getTransaction().isUseFastResponse();

		List<SavePersonResponseDTO> savePeopleResponses = savePeopleRequests.parallelStream().map(savePersonRequestDTO -> {

			log.info("Request to save person : txId={}, useFastResponse={}, keyAccessId={}", 
					event.getTransaction().getTxId(), event.getTransaction().isUseFastResponse(), savePersonRequestDTO.getKeyAccessId());

			// Collects one payload entry per channel attempt for this person; entries from
			// different channels are added from the parallel channel threads.
			SavePersonResponseDTO savePersonResponseDTO = new SavePersonResponseDTO(savePersonRequestDTO.getKeyAccessId());
			Map<CommInfo, ConfigRequestDTO> channelMap = LoginService.getChannelMap();

			// If any requested channel is not logged in, hasOfflines records a cannot-connect
			// entry for each such channel and no channel is attempted for this person, not even
			// the logged-in ones.
			if (!hasOfflines(savePersonRequestDTO, savePersonResponseDTO)) {

		// Only channels whose id is in the request's channel id list are processed; a null list
		// matches nothing.
		channelMap.values().parallelStream()
		.filter(conf -> savePersonRequestDTO.getChannelIds() != null && 
				savePersonRequestDTO.getChannelIds().contains(conf.getChannelId()))
		.forEach(config -> {

			try {
				
				// An empty photo list gets a no-face-image error for this channel without any
				// device call; the return leaves only this channel's lambda, so other channels
				// still get the same error.
				if (savePersonRequestDTO.getPhotos().isEmpty()) {
					ResponseDTO error = ResponseDTO.builder()
							.payload(Arrays.asList(PayloadResponseDTO.builder()
									.pendencyId(savePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
									.channelId(config.getChannelId())
									.name(config.getDescription())
									.source(SourceEnum.MODULE.name())
									.status(Constants.HAS_NO_FACE_IMAGE_TO_SYNC_ERROR)
									.build()
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-init", init)
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-end", System.currentTimeMillis())
									))
							.keyAccessId(savePersonResponseDTO.getKeyAccessId())
							.build();
					// The fast response is published before the entry is added to the aggregated
					// response, so the caller can see this channel's result before the batch ends.
					if (isUseFastResponse) {
						sendFastResponse(error, savePersonRequestDTO, config, event.getTransaction());
					}

					fillResponseDataError(error, savePersonResponseDTO, config);
					return;
				}

				// A channel must be both logged in and active; an inactive channel that is logged
				// in gets the cannot-connect error below.
				if(config.isLoggedIn() && config.isActive()) {
					List<HikvisionCheckResponseStatus> checkPhotoQuality = new ArrayList<>();
					// Only the first photo is kept. It is wrapped in a locally built ok() status
					// rather than a device quality check, and the filter keeps it when that status
					// code equals Constants.OK.
					if (savePersonRequestDTO.getPhotos().size() > 0) {
						checkPhotoQuality = Lists.newArrayList(new HikvisionCheckResponseStatus(savePersonRequestDTO.getPhotos().get(0), HikvisionResponseStatus.ok()));
					}
					
					List<String> checkedPhotos = checkPhotoQuality
							.stream()
							.filter(checkPhoto -> checkPhoto.getStatusCode().equals(Constants.OK))
							.map(checkPhoto -> checkPhoto.getPhoto())
							.collect(Collectors.toList());
	
					
					// Returns one status per device step, such as the face library delete and the
					// photo save; each one gets the same init and end statistics for this channel.
					List<HikvisionResponseStatus> savedPhotos = savePerson(savePersonRequestDTO, checkedPhotos, config);
					savedPhotos.forEach(payloadStatus -> 
							payloadStatus.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-init", init)
							.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-end", System.currentTimeMillis()));
	
					// The pendency id is looked up per channel because one person request can
					// carry a different pendency for each channel.
					Integer pendencyId = savePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId());
					if (isUseFastResponse) {
						sendFastResponse(savedPhotos, savePersonRequestDTO, config, pendencyId, event.getTransaction());
					}
	
					fillResponseData(savedPhotos, savePersonResponseDTO, config, pendencyId);
					
				} else {
					// hasOfflines has already stopped the request when a channel is not logged in,
					// so this branch is reached for inactive channels or for ones that went
					// offline meanwhile.
					ResponseDTO error = ResponseDTO.builder()
							.payload(Arrays.asList(PayloadResponseDTO.builder()
									.pendencyId(savePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
									.channelId(config.getChannelId())
									.name(config.getDescription())
									.source(SourceEnum.MODULE.name())
									.status(Constants.SERVER_CANNOT_CONNECTED)
									.build()
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-init", init)
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-end", System.currentTimeMillis())
									))
							.keyAccessId(savePersonResponseDTO.getKeyAccessId())
							.build();

					if (isUseFastResponse) {
						sendFastResponse(error, savePersonRequestDTO, config, event.getTransaction());
					}
					
					fillResponseDataError(error, savePersonResponseDTO, config);
				}
			}catch (BarrierIntegrationException fexc) {
				// A barrier error keeps its own error code as the entry status, so the caller sees
				// the device-side reason rather than a generic one.
				ResponseDTO error = ResponseDTO.builder()
						.payload(Arrays.asList(PayloadResponseDTO.builder()
								.pendencyId(savePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
								.channelId(config.getChannelId())
								.name(config.getDescription())
								.source(SourceEnum.MODULE.name())
								.status(fexc.getErrorCode())
								.build()
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-init", init)
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-end", System.currentTimeMillis())
								))
						.keyAccessId(savePersonRequestDTO.getKeyAccessId())
						.build();
				if (isUseFastResponse) {
					sendFastResponse(error, savePersonRequestDTO, config, event.getTransaction());
				}
				
				fillResponseDataError(error, savePersonResponseDTO, config);
			}catch (Exception e) {
				// Any other failure, including runtime errors from the clients, is reported as an
				// unknown error for this channel only, so the other channels' results are kept.
				ResponseDTO error = ResponseDTO.builder()
						.payload(Arrays.asList(PayloadResponseDTO.builder()
								.pendencyId(savePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
								.channelId(config.getChannelId())
								.name(config.getDescription())
								.source(SourceEnum.MODULE.name())
								.status(Constants.UNKNOWN_ERROR)
								.build()
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-init", init)
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqSavePerson-end", System.currentTimeMillis())
								))
						.keyAccessId(savePersonRequestDTO.getKeyAccessId())
						.build();
				if (isUseFastResponse) {
					sendFastResponse(error, savePersonRequestDTO, config, event.getTransaction());
				}
				
				fillResponseDataError(error, savePersonResponseDTO, config);
			}
		});
			}

		// A restart-login check is posted when the payload exists and no entry is an
		// update-subject error or cannot-connect; an empty payload matches nothing and still
		// posts. This runs once per person, so one batch can post it many times.
		if ((savePersonResponseDTO.getPayload() != null) && savePersonResponseDTO.getPayload().stream()
				.noneMatch(checkPhoto -> Constants.UPDATE_SUBJECT_ERROR.equals(checkPhoto.getStatus()) ||
						Constants.SERVER_CANNOT_CONNECTED.equals(checkPhoto.getStatus()))) {
			eventPublisherService.post(new RestartLoginAuthCheckEvent(this));
		}

		return savePersonResponseDTO;

		}).collect(Collectors.toList());

		// The size logged is the number of people requested, not the number of channel entries
		// produced.
		log.info("Finish request to save person : txId={}, useFastResponse={}, size={}, time={}ms", 
				event.getTransaction().getTxId(), 
				event.getTransaction().isUseFastResponse(),
				event.getTransaction().getPayload().size(),
				System.currentTimeMillis() - init);
		// Aggregated response: it carries the request's fast-response flag and true as the fourth
		// argument, while the per-channel fast responses pass false there.
		TransactionDTO<List<SavePersonResponseDTO>> tx = new TransactionDTO<>(event.getTransaction().getTxId(), 
				savePeopleResponses, 
				event.getTransaction().isUseFastResponse(), 
				true, 
				event.getTransaction().getQueueName());
		eventPublisherService.post(new SavePersonResponseEvent(this, tx));
	}

	/**
	 * Each person is deleted independently via deletePerson, in parallel, with the batch start
	 * time passed in for statistics.
	 */
	@Async
	@EventListener
	public void handler(DeletePersonRequestEvent event) {
		long init = System.currentTimeMillis();
		List<DeletePersonRequestDTO> dtos = event.getTransaction().getPayload();

		List<DeletePersonResponseDTO> deletePeopleResponses = dtos.parallelStream().map(deletePersonRequestDTO -> 
		{

			log.info("Request to delete person : txId={}, keyAccessId={}", event.getTransaction().getTxId(), deletePersonRequestDTO.getKeyAccessId());
			return deletePerson(deletePersonRequestDTO, init);

		}).collect(Collectors.toList());

		long time = System.currentTimeMillis() - init;
		log.info("Finish request to delete person : txId={}, size={}, time={}ms", event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), time);

		// The fast-response flag is always false here, whatever the request carried.
		TransactionDTO<List<DeletePersonResponseDTO>> tx = new TransactionDTO<>(event.getTransaction().getTxId(), 
				deletePeopleResponses, 
				false, 
				true, 
				event.getTransaction().getQueueName());
		eventPublisherService.post(new DeletePersonResponseEvent(this, tx));
	}

	/**
	 * Mirrors the save handler, but it never sends fast responses and calls updatePerson for each
	 * channel.
	 */
	@Async
	@EventListener
	public void handler(UpdatePersonRequestEvent event) {
		long init = System.currentTimeMillis();

		List<UpdatePersonRequestDTO> savePeopleRequests = event.getTransaction().getPayload();

		List<UpdatePersonResponseDTO> savePeopleResponses = savePeopleRequests.parallelStream().map(updatePersonRequestDTO -> {

			log.info("Request to update person : txId={}, keyAccessId={}", event.getTransaction().getTxId(), updatePersonRequestDTO.getKeyAccessId());
			UpdatePersonResponseDTO updatePersonResponseDTO = new UpdatePersonResponseDTO(updatePersonRequestDTO.getKeyAccessId());


			Map<CommInfo, ConfigRequestDTO> channelMap = LoginService.getChannelMap();
			if (!hasOfflines(updatePersonRequestDTO, updatePersonResponseDTO)) {

		channelMap.values().parallelStream()
		.filter(conf -> updatePersonRequestDTO.getChannelIds() != null && 
				updatePersonRequestDTO.getChannelIds().contains(conf.getChannelId()))
		.forEach(config -> {

			try {
				// No photo means a no-face-image error for this channel, with no device call and
				// no change to the subject.
				if (updatePersonRequestDTO.getPhotos().isEmpty()) {
					ResponseDTO error = ResponseDTO.builder()
							.payload(Arrays.asList(PayloadResponseDTO.builder()
									.pendencyId(updatePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
									.channelId(config.getChannelId())
									.name(config.getDescription())
									.source(SourceEnum.MODULE.name())
									.status(Constants.HAS_NO_FACE_IMAGE_TO_SYNC_ERROR)
									.build()
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-init", init)
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())
									))
							.keyAccessId(updatePersonResponseDTO.getKeyAccessId())
							.build();

					fillResponseDataError(error, updatePersonResponseDTO, config);
					return;
				}
				
				// The channel must be logged in and active; otherwise a cannot-connect entry is
				// recorded.
				if(config.isLoggedIn() && config.isActive()) {

					List<HikvisionCheckResponseStatus> checkPhotoQuality = new ArrayList<>();
					// As in the save handler, only the first photo is used, with a locally built
					// ok() status instead of a device check.
					if (updatePersonRequestDTO.getPhotos().size() > 0) {
						checkPhotoQuality = Lists.newArrayList(new HikvisionCheckResponseStatus(updatePersonRequestDTO.getPhotos().get(0), HikvisionResponseStatus.ok()));
					}

					List<String> checkedPhotos = checkPhotoQuality.stream()
							.filter(checkPhoto -> checkPhoto.getStatusCode().equals(Constants.OK))
							.map(checkPhoto -> checkPhoto.getPhoto())
							.collect(Collectors.toList());

				// The update result statuses come back in device step order and each gets this
				// channel's statistics.
				List<HikvisionResponseStatus> updatePhotos = updatePerson(updatePersonRequestDTO, checkedPhotos, config);
				
				updatePhotos.forEach(payloadStatus -> 
					payloadStatus.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-init", init)
					.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis()));
				
				Integer pendencyId = updatePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId());
				fillResponseData(updatePhotos, updatePersonResponseDTO, config, pendencyId);

				}else {
					ResponseDTO error = ResponseDTO.builder()
							.payload(Arrays.asList(PayloadResponseDTO.builder()
									.pendencyId(updatePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
									.channelId(config.getChannelId())
									.name(config.getDescription())
									.source(SourceEnum.MODULE.name())
									.status(Constants.SERVER_CANNOT_CONNECTED)
									.build()
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-init", init)
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())
									))
							.keyAccessId(updatePersonResponseDTO.getKeyAccessId())
							.build();

					fillResponseDataError(error, updatePersonResponseDTO, config);
				}
			}catch (BarrierIntegrationException fexc) {
				// A barrier error's own code becomes the entry status for this channel.
				ResponseDTO error = ResponseDTO.builder()
						.payload(Arrays.asList(PayloadResponseDTO.builder()
								.pendencyId(updatePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
								.channelId(config.getChannelId())
								.name(config.getDescription())
								.source(SourceEnum.MODULE.name())
								.status(fexc.getErrorCode())
								.build()
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-init", init)
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())
								))
						.keyAccessId(updatePersonRequestDTO.getKeyAccessId())
						.build();

				fillResponseDataError(error, updatePersonResponseDTO, config);
			}catch (Exception e) {
				// Unexpected failures become unknown-error entries, so one failing channel does
				// not lose the results of the others.
				ResponseDTO error = ResponseDTO.builder()
						.payload(Arrays.asList(PayloadResponseDTO.builder()
								.pendencyId(updatePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
								.channelId(config.getChannelId())
								.name(config.getDescription())
								.source(SourceEnum.MODULE.name())
								.status(Constants.UNKNOWN_ERROR)
								.build()
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-init", init)
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqUpdatePerson-end", System.currentTimeMillis())
								))
						.keyAccessId(updatePersonRequestDTO.getKeyAccessId())
						.build();

				fillResponseDataError(error, updatePersonResponseDTO, config);
			}
		});
			}
		
		// Unlike the save handler, this check looks for save-subject errors rather than
		// update-subject errors, along with cannot-connect.
		if ((updatePersonResponseDTO.getPayload() != null) && updatePersonResponseDTO.getPayload().stream()
				.noneMatch(checkPhoto -> Constants.SAVE_SUBJECT_ERROR.equals(checkPhoto.getStatus()) ||
						Constants.SERVER_CANNOT_CONNECTED.equals(checkPhoto.getStatus()))) {
			eventPublisherService.post(new RestartLoginAuthCheckEvent(this));
		}

		return updatePersonResponseDTO;

		}).collect(Collectors.toList());

		log.info("Finish request to update person : txId={}, size={}, time={}ms", event.getTransaction().getTxId(), event.getTransaction().getPayload().size(), 
				System.currentTimeMillis() - init);

		// Update responses never use fast responses, so the flag is false and the fourth argument
		// is true, as in the other aggregated responses.
		TransactionDTO<List<UpdatePersonResponseDTO>> tx = new TransactionDTO<>(event.getTransaction().getTxId(), 
				savePeopleResponses, 
				false, 
				true, 
				event.getTransaction().getQueueName());
		eventPublisherService.post(new UpdatePersonResponseEvent(this, tx));
	}

	/**
	 * Sends a photo check to a single device chosen by getOnlineDevice rather than to every
	 * channel; the result is reported for that one channel only.
	 */
	@Async
	@EventListener
	public void handler(PhotoCheckRequestEvent event) {
		long init = System.currentTimeMillis();

		PhotoCheckRequestDTO photoCheckRequestDTO = event.getDto();
		PhotoCheckResponseDTO photoCheckResponseDTO = new PhotoCheckResponseDTO(photoCheckRequestDTO.getKeyAccessId());

		Map<CommInfo, ConfigRequestDTO> channelMap = LoginService.getChannelMap();

		// useRRS switches the choice from master-first to a rotation over the logged-in channels.
		Optional<ConfigRequestDTO> master = getOnlineDevice(channelMap, photoCheckRequestDTO.isUseRRS());

		if(master.isPresent()){

			// Only the first photo is checked, and the entry has no pendency id, which is why null
			// is passed below.
			List<HikvisionCheckResponseStatus> checkPhotoQuality = checkPhotoQuality(photoCheckRequestDTO.getKeyAccessId(), photoCheckRequestDTO.getPhotos(), master.get());
			checkPhotoQuality.forEach(payloadStatus -> 
				payloadStatus.addStatistic(String.format("%s-%s", master.get().getChannelId(), master.get().getDescription()), "reqPhotoCheck-init", init)
				.addStatistic(String.format("%s-%s", master.get().getChannelId(), master.get().getDescription()), "reqPhotoCheck-end", System.currentTimeMillis()));
			
			fillResponseData(checkPhotoQuality, photoCheckResponseDTO, master.get(), null);

		}else{
			// getOnlineDevice returns empty only when no channel is logged in, so every channel
			// reaches this branch and gets a cannot-connect entry.
			channelMap.forEach((k, config) -> {
				if(!config.isLoggedIn() || !config.isActive()) {
					ResponseDTO error = ResponseDTO.builder()
							.payload(Arrays.asList(PayloadResponseDTO.builder()
									.channelId(config.getChannelId())
									.name(config.getDescription())
									.source(SourceEnum.MODULE.name())
									.status(Constants.SERVER_CANNOT_CONNECTED)
									.build()
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqPhotoCheck-init", init)
									.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqPhotoCheck-end", System.currentTimeMillis())
									))
							.keyAccessId(photoCheckResponseDTO.getKeyAccessId())
							.build();

					fillResponseDataError(error, photoCheckResponseDTO, config);
				}
			});
		}

		// The restart-login check is skipped when any entry is a photo-quality error or
		// cannot-connect.
		if ((photoCheckResponseDTO.getPayload() != null) && photoCheckResponseDTO.getPayload().stream()
				.noneMatch(checkPhoto -> Constants.CHECK_PHOTO_QUALITY_ERROR.equals(checkPhoto.getStatus()) ||
						Constants.SERVER_CANNOT_CONNECTED.equals(checkPhoto.getStatus()))) {
			eventPublisherService.post(new RestartLoginAuthCheckEvent(this));
		}

		// The photo-check response is always published, whether a device was found or not.
		eventPublisherService.post(new PhotoCheckResponseEvent(this, photoCheckResponseDTO));
	}

	/**
	 * Builds one response for a controller; the builder is filled inside the callbacks below and
	 * published once at the end.
	 */
	@Async
	@EventListener
	public void handler(EraseUsersEvent event) {
		long init = System.currentTimeMillis();
		EraseUsersResponseDTO.EraseUsersResponseDTOBuilder response = EraseUsersResponseDTO.builder()
				.txId(event.getTxId())
				.controllerId(event.getControllerId())
				.source(event.getModuleSource());
		
		// Disabled mode answers with status 40401 and a not-implemented message; as at the end,
		// nothing is published without a transaction id.
		if (!eraseUsersRestCallEnabled) {
			response.status(40401)
			.message("erase all users is not implemented for this module");
			
			if (event.getTxId() != null) {
				eventPublisherService.post(new EraseUsersResponseEvent(this, response.build()));
			}
			return;
		}
		
		try {
			// The controller id selects at most one channel; a missing channel gives status -1
			// with the message "config not found".
			LoginService.getChannelMapByControllerId(event.getControllerId())
			.ifPresentOrElse(config -> {
				
				if(config.isLoggedIn() && config.isActive()) {
					// Status 0 only when the device reports OK; any other device status gives -1
					// with the device's error message, and an empty reply gives -1 with a fixed
					// message.
					subjectServiceClient.deleteAllSubjects(config)
					.ifPresentOrElse(ds -> {
						if (Constants.OK.equals(ds.getStatusCode())) {
							log.warn("Erased all subjects : {}", config);
							response.status(0)
							.message("erased all subjects");
						}else {
							log.warn("Not erased subjects : config={}, response={}", config, ds);
							response.status(-1)
							.message(ds.getErrorMsg());
						}
					}, () -> {
						log.warn("Not erased subjects : {}", config);
						response.status(-1)
						.message("not erased subjects");
					});
				} else {
					log.warn("Config is not logged in or not active : {}", config);
					response.status(-1)
					.message("config is not logged in or not active");
				}
			}, () -> {
				log.warn("Not erased subjects because config not found : {}", event.getControllerId());
				response.status(-1)
				.message("config not found");
			});
		} catch (Exception e) {
			// Any exception during lookup or deletion still produces a response with status -1 and
			// the exception's message, so callers waiting on the transaction get an answer.
			log.error("Cannot erase all barrier subjects : event={}", event, e);
			response.status(-1)
			.message(e.getMessage());
		}
		
		// Events without a transaction id run the erase but publish no response.
		if (event.getTxId() != null) {
			eventPublisherService.post(new EraseUsersResponseEvent(this, response.build()));
		}
		log.info("Finish erase all subjects : controllerId={}, time={}ms", event.getControllerId(), System.currentTimeMillis() - init);
	}

	/**
	 * Applies to every channel in the full channel map, not to a channel list from the request;
	 * channels that are not logged in or not active are only logged.
	 */
	@Async
	@EventListener
	public void handler(SaveIdentifierEvent event) {
		long init = System.currentTimeMillis();
		LoginService.getAllChannelMap().values().parallelStream().forEach(config -> {
			if (config.isLoggedIn() && config.isActive()) {
				// Old cards are removed first: those whose employee number equals the person id,
				// and the card matching the identifier. Then the identifier is saved again, so it
				// ends up with one card for this person.
				deleteCard(event.getSaveIdentifier().getPersonId().toString(), event.getSaveIdentifier().getIdentifier(), config);
				saveCard(event.getSaveIdentifier().getPersonId().toString(), event.getSaveIdentifier().getIdentifier(), config)
				.ifPresentOrElse(ds -> {
					log.warn("Identifier saved : event={}, config={}", event, config);
				}, () -> {
					log.warn("Not saved identfier : event={}, config={}", event, config);
				});
			} else {
				log.warn("Identifier not saved because config is not logged in or not active : event={}, config={}", event, config);
			}
		});
		
		log.info("Finish save identifier: time={}ms", System.currentTimeMillis() - init);
	}
	
	/**
	 * Passing null as the person id makes deleteCard skip the employee-number search, so only the
	 * card matching the identifier is deleted on each channel.
	 */
	@Async
	@EventListener
	public void handler(DeleteIdentifierEvent event) {
		long init = System.currentTimeMillis();
		LoginService.getAllChannelMap().values().parallelStream().forEach(config -> {
			if (config.isLoggedIn() && config.isActive()) {
				deleteCard(null, event.getDeleteIdentifier().getIdentifier(), config);
			} else {
				log.warn("Identifier not delete because config is not logged in or not active : event={}, config={}", event, config);
			}
		});
		
		log.info("Finish delete identifier: time={}ms", System.currentTimeMillis() - init);
	}

	/**
	 * Picks one logged-in channel; it returns empty only when no channel is logged in. Activity is
	 * not checked here.
	 */
	private Optional<ConfigRequestDTO> getOnlineDevice(Map<CommInfo, ConfigRequestDTO> channelMap, boolean useRRS) {
	    if (useRRS) {
            // Sorting by controller id gives the rotation a stable order between calls, as long as
            // the set of logged-in channels does not change.
            List<ConfigRequestDTO> loggedIn = channelMap.values().stream()
                .filter(ch -> ch.isLoggedIn())
                .sorted(Comparator.comparingInt(ConfigRequestDTO::getControllerId))
                .collect(Collectors.toList());

	        if (!loggedIn.isEmpty()) {
	            // Example: logged-in controller ids 3, 7 and 9 with the counter at 4 give index 4
	            // % 3 = 1, so controller 7 is chosen and the counter becomes 5.
	            int index = roundRobinSelectorCurrentIndex.getAndIncrement() % loggedIn.size();
                ConfigRequestDTO selected = loggedIn.get(index);
	            
	            log.debug("Round robin channel selected : index={}, useRRS={}, selected={}", index, useRRS, selected);
	            return Optional.of(selected);
	        }
	        
	        log.warn("Round robin selector not executed because there is no online devices : useRRS={}, loggedIn={}", useRRS, loggedIn);
	    } 

	    // Reached when useRRS is false or when rotation found no logged-in channel; a logged-in
	    // master device is preferred.
	    Optional<ConfigRequestDTO> device = channelMap.values().stream()
				.filter(ch -> ch.isMasterDevice() && ch.isLoggedIn()).findAny();
        log.debug("got master : device={}, useRRS={}", device, useRRS);

		if (!device.isPresent()) {
			// With no logged-in master, any logged-in channel is taken; on a parallel stream
			// findAny may return a different one on each call.
			device = channelMap.values().parallelStream().filter(ch -> ch.isLoggedIn()).findAny();
            log.debug("was empty so got any : useRRS={}, device={}", useRRS, device);
		}

	    return device;
	}

	/**
	 * Returns the device statuses in step order. For an existing subject they are the face library
	 * delete status, then the photo status when the delete is OK. For a new subject there is only
	 * the photo status.
	 */
	private List<HikvisionResponseStatus> updatePerson(UpdatePersonRequestDTO dto, List<String> photos, ConfigRequestDTO config) {
		List<HikvisionResponseStatus> list = new ArrayList<>();

		Optional<GetSubjectListHikvisionResponseDTO> subjectById = subjectServiceClient.getSubjectById(dto.getKeyAccessId(), config);

		// A subject counts as existing only when the lookup returns a non-empty user list; an
		// empty or absent reply takes the create path.
		if(subjectById.isPresent() && subjectById.get().getUsers() != null && subjectById.get().getUsers().size() > 0) {

			// Cards are replaced before the face library is touched, so the card change happens
			// even if the library delete later fails.
			deleteCard(dto.getKeyAccessId(), dto.getIdentifier(), config);
			saveCard(dto.getKeyAccessId(), dto.getIdentifier(), config);

			// The library delete status is always added first; on a non-OK status no photo is
			// sent, so the result for this channel is that single failing status.
			subjectServiceClient.deleteSubjectLibrary(dto.getKeyAccessId(), config).ifPresent(dsl -> {
				list.add(dsl);
				if(dsl.getStatusCode().equals(Constants.OK)) {
					// An empty photo list adds a synthetic OK instead of sending a photo; in
					// practice the handlers pass at most one photo, taken from the request.
					if(photos != null && photos.isEmpty()) {
						list.add(HikvisionResponseStatus.ok());
					}else {
						list.addAll(updatePhoto(dto.getKeyAccessId(), CategoryEnum.getByKeyAccessCategory(dto.getCategory()), dto.getName(), photos, config));
					}
				}
			});
		}else {
			// Create path: the subject is saved with its name and identifier, then its cards are
			// replaced and the photo is saved.
			SaveSubjectRequestDTO requestDTO= new SaveSubjectRequestDTO()
					.keyAccessId(dto.getKeyAccessId())
					.name(dto.getName())
					.identifier(dto.getIdentifier());

			
			subjectServiceClient.saveSubject(requestDTO, config);
			deleteCard(requestDTO.getKeyAccessId(), requestDTO.getIdentifier(), config);
			saveCard(requestDTO.getKeyAccessId(), requestDTO.getIdentifier(), config);
			
			if(photos != null && photos.isEmpty()) {
				list.add(HikvisionResponseStatus.ok());
			}else {
				list.addAll(savePhoto(dto.getKeyAccessId(), CategoryEnum.getByKeyAccessCategory(dto.getCategory()), dto.getName(), photos, config));
			}
		}

		return list;
	}

	/**
	 * Same flow as updatePerson: an existing subject gets new cards, a library delete and then the
	 * photo; a new subject is created before its cards and photo.
	 */
	private List<HikvisionResponseStatus> savePerson(SavePersonRequestDTO dto, List<String> photos, ConfigRequestDTO config) {
		List<HikvisionResponseStatus> list = new ArrayList<>();

		Optional<GetSubjectListHikvisionResponseDTO> subjectById = subjectServiceClient.getSubjectById(dto.getKeyAccessId(), config);

		// Example: an existing subject whose library delete and photo save both succeed yields two
		// statuses, which fillResponseData turns into two entries for this channel, both with
		// status 0.
		if(subjectById.isPresent() && subjectById.get().getUsers() != null && subjectById.get().getUsers().size() > 0) {
			deleteCard(dto.getKeyAccessId(), dto.getIdentifier(), config);
			saveCard(dto.getKeyAccessId(), dto.getIdentifier(), config);

			   subjectServiceClient.deleteSubjectLibrary(dto.getKeyAccessId(), config).ifPresent(dsl -> {
				   
				   
				list.add(dsl);
				// The photo is only sent after an OK library delete; otherwise the list holds just
				// the failed delete status.
				if(dsl.getStatusCode().equals(Constants.OK)) {
					if (photos != null && photos.isEmpty()) {
						list.add(HikvisionResponseStatus.ok());
					} else {

						list.addAll(updatePhoto(dto.getKeyAccessId(), CategoryEnum.getByKeyAccessCategory(dto.getCategory()), dto.getName(), photos, config));
					}

				}

			});
		}else {
			// The subject must exist on the device before its cards are written, which is why
			// saveSubject comes before deleteCard and saveCard.
			SaveSubjectRequestDTO requestDTO= new SaveSubjectRequestDTO();
					requestDTO
					.keyAccessId(dto.getKeyAccessId())
					.name(dto.getName())
					.identifier(dto.getIdentifier());
			
			
			subjectServiceClient.saveSubject(requestDTO, config);
			deleteCard(requestDTO.getKeyAccessId(), requestDTO.getIdentifier(), config);
			saveCard(requestDTO.getKeyAccessId(), requestDTO.getIdentifier(), config);
			if (photos != null && photos.isEmpty()) {
				list.add(HikvisionResponseStatus.ok());
			} else {
				list.addAll(savePhoto(dto.getKeyAccessId(), CategoryEnum.getByKeyAccessCategory(dto.getCategory()), dto.getName(), photos, config));
			}
		}

		return list;
	}

	/**
	 * Deletes one person on each requested channel and returns one response holding error entries
	 * and device delete results.
	 */
	private DeletePersonResponseDTO deletePerson(DeletePersonRequestDTO deletePersonRequestDTO, long init) {
		DeletePersonResponseDTO deletePersonResponseDTO = new DeletePersonResponseDTO(deletePersonRequestDTO.getKeyAccessId());
		// Device results are added from parallel channel threads, so a synchronized list is used
		// and is only handed to the response after the loop finishes.
		List<PersonPayloadResponseDTO> payload = Collections.synchronizedList(new ArrayList<>());

		Map<CommInfo, ConfigRequestDTO> channelMap = LoginService.getChannelMap();

		// As with saves, one offline requested channel stops the delete on every channel and
		// leaves only cannot-connect entries.
		if (!hasOfflines(deletePersonRequestDTO, deletePersonResponseDTO)) {

	channelMap.values().parallelStream()
	.filter(v -> deletePersonRequestDTO.getChannelIds() != null && 
	deletePersonRequestDTO.getChannelIds().contains(v.getChannelId()))
	.forEach(config -> {
		try {
			// A channel that is not logged in or not active gets a cannot-connect entry and is
			// skipped.
			if (!config.isLoggedIn() || !config.isActive()) {
				ResponseDTO error = ResponseDTO.builder()
						.payload(Arrays.asList(PayloadResponseDTO.builder()
								.pendencyId(deletePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
								.channelId(config.getChannelId())
								.name(config.getDescription())
								.source(SourceEnum.MODULE.name())
								.status(Constants.SERVER_CANNOT_CONNECTED)
								.build()
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-init", init)
								.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())
								))
						.keyAccessId(deletePersonResponseDTO.getKeyAccessId())
						.build();
				
				fillResponseDataError(error, deletePersonResponseDTO, config);
				return;
			}

		if(config.isActive()) {
		    try {
		        // Cards are deleted before the subject, by employee number and by identifier; the
		        // delete status is then recorded, with OK mapped to 0 and any other code kept as
		        // its integer value.
		        deleteCard(deletePersonRequestDTO.getKeyAccessId(), deletePersonRequestDTO.getIdentifier(), config);

		        // If the device gives no reply, this channel adds no entry at all.
		        subjectServiceClient.deleteSubject(deletePersonRequestDTO.getKeyAccessId(), config)
		        .ifPresent(ds -> payload.add(PersonPayloadResponseDTO.builder()
		        		.pendencyId(deletePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
		        		.channelId(config.getChannelId())
		        		.name(config.getDescription())
		        		.source(SourceEnum.HIKVISION_BARRIER.toString())
		        		.status(ds.getStatusCode().equals(Constants.OK) ? 0 : ds.getStatusCode().intValue())
		        		.build()
		        		.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-init", init)
		        		.addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())
		        		));
		    }catch (BarrierIntegrationException fexc) {
		        // A barrier error during card or subject deletion is recorded with its own error
		        // code for this channel.
		        ResponseDTO error = ResponseDTO.builder()
		                .payload(Arrays.asList(PayloadResponseDTO.builder()
		                        .pendencyId(deletePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
		                        .channelId(config.getChannelId())
		                        .name(config.getDescription())
		                        .source(SourceEnum.MODULE.name())
		                        .status(fexc.getErrorCode())
		                        .build()
		                        .addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-init", init)
		                        .addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())
		                        ))
		                .keyAccessId(deletePersonRequestDTO.getKeyAccessId())
		                .build();

		        fillResponseDataError(error, deletePersonResponseDTO, config);
		    }
		}
		}catch (BarrierIntegrationException fexc) {
            // Barrier errors raised outside the inner block are recorded in the same way.
            ResponseDTO error = ResponseDTO.builder()
                    .payload(Arrays.asList(PayloadResponseDTO.builder()
                            .pendencyId(deletePersonRequestDTO.getPendencyIdByChannelId(config.getChannelId()))
                            .channelId(config.getChannelId())
                            .name(config.getDescription())
                            .source(SourceEnum.MODULE.name())
                            .status(fexc.getErrorCode())
                            .build()
                            .addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-init", init)
                            .addStatistic(String.format("%s-%s", config.getChannelId(), config.getDescription()), "reqDeletePerson-end", System.currentTimeMillis())
                            ))
                    .keyAccessId(deletePersonRequestDTO.getKeyAccessId())
                    .build();

            fillResponseDataError(error, deletePersonResponseDTO, config);
        }        
    });
		}
	
	// Error entries were added during the loop, so device results end up after them in the
	// payload.
	deletePersonResponseDTO.addPayload(payload);
	
	// The restart-login check is skipped when any entry is a delete-subject error or
	// cannot-connect.
	if ((deletePersonResponseDTO.getPayload() != null) && deletePersonResponseDTO.getPayload().stream()
			.noneMatch(checkPhoto -> Constants.DELETE_SUBJECT_ERROR.equals(checkPhoto.getStatus()) ||
			Constants.SERVER_CANNOT_CONNECTED.equals(checkPhoto.getStatus()))) {
		eventPublisherService.post(new RestartLoginAuthCheckEvent(this));
	}

	return deletePersonResponseDTO;
}

	/**
	 * Produces one payload entry per device status, in list order. An OK status becomes 0, and any
	 * other status keeps its integer value. The statistics are taken from the status object.
	 */
	private void fillResponseData(List<? extends HikvisionResponseStatus> response, HikvisionModuleResponseDTO hikvisionModuleResponseDTO, ConfigRequestDTO config, Integer pendencyId) {
		List<PersonPayloadResponseDTO> listPayload = new ArrayList<>();

		response.forEach(subject -> {
			PersonPayloadResponseDTO payload = PersonPayloadResponseDTO.builder()
					.pendencyId(pendencyId)
					.channelId(config.getChannelId())
					.name(config.getDescription())
					.source(SourceEnum.HIKVISION_BARRIER.toString())
					.status(subject.getStatusCode().equals(Constants.OK) ? 0 : subject.getStatusCode().intValue())
					.statistics(subject.getStatistics())
					.build();

			listPayload.add(payload);
		});

		hikvisionModuleResponseDTO.addPayload(listPayload);
	}

	/**
	 * Copies each error entry's pendency, source, status and statistics, but always takes the
	 * channel id and name from the given channel config.
	 */
	private void fillResponseDataError(ResponseDTO errorResponse, HikvisionModuleResponseDTO hikvisionModuleResponseDTO, ConfigRequestDTO config) {
		List<PersonPayloadResponseDTO> listPayload = new ArrayList<>();

		errorResponse.getPayload().forEach(payload -> {
			PersonPayloadResponseDTO dto = PersonPayloadResponseDTO.builder()
					.pendencyId(payload.getPendencyId())
					.channelId(config.getChannelId())
					.name(config.getDescription())
					.source(payload.getSource())
					.status(payload.getStatus())
					.statistics(payload.getStatistics())
					.build();

			listPayload.add(dto);
		});

		hikvisionModuleResponseDTO.addPayload(listPayload);
	}

	/**
	 * Only the first photo is sent. Callers reach it only with a non-empty list, because they take
	 * the ok() branch when the list is empty. An empty reply leaves the result empty, so that
	 * channel gets no photo entry.
	 */
	private List<HikvisionResponseStatus> savePhoto(String keyAccessId, CategoryEnum category, String name, List<String> photos, ConfigRequestDTO config) {
		List<HikvisionResponseStatus> saveSubject = new ArrayList<>();

		List<Integer> photoIds = new ArrayList<>();
		AtomicInteger counter = new AtomicInteger(0);

			subjectServiceClient.savePhoto(keyAccessId, photos.get(0), config).ifPresent(sp -> {
				saveSubject.add(sp);
				if(sp.getStatusCode().equals(Constants.OK)) {
					// Setting the code to 0 means fillResponseData reports 0 for it, whether or
					// not 0 equals Constants.OK.
					sp.setStatusCode(0);
			        photoIds.add(counter.getAndIncrement());

				}
			});

		return saveSubject;
	}

	/**
	 * Uses the same device save call as savePhoto, but an OK status keeps its original code;
	 * fillResponseData still maps it to 0.
	 */
	private List<HikvisionResponseStatus> updatePhoto(String keyAccessId, CategoryEnum category, String name, List<String> photos, ConfigRequestDTO config) {
		List<HikvisionResponseStatus> saveSubject = new ArrayList<>();

		List<Integer> photoIds = new ArrayList<>();

		AtomicInteger counter = new AtomicInteger(0);
			subjectServiceClient.savePhoto(keyAccessId, photos.get(0), config).ifPresent(savedPhoto -> {
				saveSubject.add(savedPhoto);
				if(savedPhoto.getStatusCode().equals(Constants.OK)) {
					photoIds.add(counter.getAndIncrement());
				}
			});

		return saveSubject;
	}

	/**
	 * Checks only the first photo and returns zero or one status, depending on whether the device
	 * replied.
	 */
	private List<HikvisionCheckResponseStatus> checkPhotoQuality(String keyAccessId, List<String> photos, ConfigRequestDTO config) {
		List<HikvisionCheckResponseStatus> list = new ArrayList<>();

			subjectServiceClient.checkPhotoQuality(keyAccessId, photos.get(0), config).ifPresent(check -> {
				list.add(check);
			});
		return list;
	}
	
	

	/**
	 * Returns true when any requested channel is not logged in, and records a cannot-connect entry
	 * without statistics for each such channel. A channel that is logged in but inactive does not
	 * count as offline here.
	 */
	private boolean hasOfflines(Requestable requestDTO, HikvisionModuleResponseDTO response) {
		Map<CommInfo, ConfigRequestDTO> channelMap = LoginService.getChannelMap();
		
		List<ConfigRequestDTO> offlines = null;
		if (requestDTO == null) {
			offlines = channelMap.values().parallelStream()
					.filter(conf -> !conf.isLoggedIn())
					.collect(Collectors.toList());
		} else {
			offlines = channelMap.values().parallelStream()
					.filter(ch -> requestDTO.getChannelIds().contains(ch.getChannelId()))
					.filter(conf -> !conf.isLoggedIn())
					.collect(Collectors.toList());
		}

		// Entries for the offline channels are added from a parallel stream, so their order in the
		// payload is not fixed.
		if (!offlines.isEmpty()) {
			offlines.parallelStream().forEach(conf -> {
				ResponseDTO error = ResponseDTO.builder()
						.payload(Arrays.asList(PayloadResponseDTO.builder()
								.pendencyId(requestDTO.getPendencyIdByChannelId(conf.getChannelId()))
								.channelId(conf.getChannelId())
								.name(conf.getDescription())
								.source(SourceEnum.MODULE.name())
								.status(Constants.SERVER_CANNOT_CONNECTED)
								.build()
								))
						.keyAccessId(response.getKeyAccessId())
						.build();

				fillResponseDataError(error, response, conf);
			});
		}

		return !offlines.isEmpty();
	}

	/**
	 * Both the key access id and the identifier must be non-empty; otherwise no device call is
	 * made and the result is empty.
	 */
	private Optional<HikvisionResponseStatus> saveCard(String keyAccessId, String identifier, ConfigRequestDTO config) {
		if (!Strings.isNullOrEmpty(keyAccessId) && !Strings.isNullOrEmpty(identifier)) {
			SaveSubjectRequestDTO requestDTO = new SaveSubjectRequestDTO();
			requestDTO.keyAccessId(keyAccessId)
			          .identifier(identifier);
			return  cardServiceClient.saveCard(requestDTO, config);
		}
		return Optional.empty();
	}

	/**
	 * First deletes every card whose employee number equals keyAccessId, then the card numbered by
	 * identifier. Example: key access id 123 with cards A (employee 123) and B (employee 124)
	 * deletes only A, then deletes the identifier's card. The delete results are not returned.
	 */
	private void deleteCard(String keyAccessId, String identifier, ConfigRequestDTO config) {
		if(!Strings.isNullOrEmpty(keyAccessId)) {
			cardServiceClient.searchByEmployeeNo(keyAccessId, config)
							 .filter(result -> result.getTotalMatches() > 0)
							 .map(result ->
							      result.getCards().stream()
							      		.filter(card -> keyAccessId.equals(card.getEmployeeNo()))
							      		.map(card -> cardServiceClient.deleteCard(card.getCardNo(), config))
							      		.collect(Collectors.toList()));
		}

		if (!Strings.isNullOrEmpty(identifier)) {
			cardServiceClient.deleteCard(identifier, config);
		}
	}
	
	/**
	 * Wraps one channel's error entry into a single-person save response and publishes it at once.
	 */
	private void sendFastResponse(ResponseDTO response, SavePersonRequestDTO savePersonRequestDTO, ConfigRequestDTO channelConfig, 
			TransactionDTO<?> transaction) {
		SavePersonResponseDTO savePersonFastResponseDTO = new SavePersonResponseDTO(savePersonRequestDTO.getKeyAccessId());
		
		fillResponseDataError(response, savePersonFastResponseDTO, channelConfig);
		sendFastResponse(savePersonFastResponseDTO, savePersonRequestDTO, channelConfig.getChannelId(), transaction);
	}
	
	/**
	 * Same as the error overload, but builds the entries from device statuses with the given
	 * pendency id.
	 */
	private void sendFastResponse(List<? extends HikvisionResponseStatus> response, SavePersonRequestDTO savePersonRequestDTO, ConfigRequestDTO channelConfig, 
			Integer pendencyId, TransactionDTO<?> transaction) {
		SavePersonResponseDTO savePersonFastResponseDTO = new SavePersonResponseDTO(savePersonRequestDTO.getKeyAccessId());
		
		fillResponseData(response, savePersonFastResponseDTO, channelConfig, pendencyId);
		sendFastResponse(savePersonFastResponseDTO, savePersonRequestDTO, channelConfig.getChannelId(), transaction);
	}
	
	private void sendFastResponse(SavePersonResponseDTO savePersonFastResponseDTO, SavePersonRequestDTO savePersonRequestDTO, Integer channelId, 
			TransactionDTO<?> transaction) {
		List<SavePersonResponseDTO> savePeopleFastResponses = new ArrayList<>();
		savePeopleFastResponses.add(savePersonFastResponseDTO);
		
		// Fast responses get a per-pendency transaction id
		String modifiedTxId = String.format("pid-%s_%s", savePersonRequestDTO.getPendencyIdByChannelId(channelId), transaction.getTxId());
		// With pendency 42 and transaction id abc, the id becomes pid-42_abc. The fast-response
		// flag is true and the fourth argument is false, unlike the aggregated response.
		TransactionDTO<List<SavePersonResponseDTO>> tx = new TransactionDTO<>(modifiedTxId, 
				savePeopleFastResponses, 
				true, 
				false, 
				transaction.getQueueName());
		eventPublisherService.post(new SavePersonResponseEvent(this, tx));
	}
}
