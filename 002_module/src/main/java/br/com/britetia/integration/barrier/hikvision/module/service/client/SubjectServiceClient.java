/*
 * Sends subject (person) and face-photo requests to a barrier device's HTTP API and maps the
 * replies into status objects. Each public operation has a two-argument form that starts the
 * attempt counter at Constants.INITIAL_ATTEMPY and a form taking the attempt, which calls itself
 * after a growing pause when the exchange throws a ResourceAccessException or
 * HttpClientErrorException, until Constants.MAX_ATTEMPTS. Photos are Base64-decoded and turned
 * into JPEG before upload when their first bytes are not a JPEG header. checkPhotoQuality chains
 * the library delete, subject delete, subject save and photo save against one probe subject to
 * test whether the device accepts an image. Failures the code cannot turn into a status end in a
 * BarrierIntegrationException carrying an operation-specific error code.
 */
package br.com.britetia.integration.barrier.hikvision.module.service.client;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.exception.BarrierIntegrationException;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.ConfigRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.GetSubjectListHikvisionResponseDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionCheckResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionDeleteSubjectPhotoRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionDeleteSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionGetSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionResponseStatus;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSaveSubjectPhotoRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.HikvisionSaveSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SaveSubjectRequestDTO;
import br.com.britetia.integration.barrier.hikvision.module.service.helper.HikvisionHelper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Stateless apart from injected configuration, so one Spring instance can serve every device; the
 * target device, its base URL and its RestTemplate all come from the ConfigRequestDTO passed on
 * each call.
 */
@Service
public class SubjectServiceClient {

	private static final Logger log = LoggerFactory.getLogger(SubjectServiceClient.class);
	/**
	 * Supplies the endpoint paths that are appended to each device's full URL.
	 */
	private final ApplicationProperties applicationProperties;
	/**
	 * Serializes the request bodies for get, save, update and delete subject.
	 */
	private final ObjectMapper objectMapperWithRootEnabled;
	/**
	 * Parses every response and error body, and serializes the delete-photo-library request body.
	 */
	private final ObjectMapper objectMapperWithRootDisabled;
	
	/**
	 * Base pause for retries; a retry after attempt n passes retryWait*(n+1) to
	 * HikvisionHelper.sleep, so 150 after attempt 0, 300 after attempt 1, 450 after attempt 2.
	 */
	private long retryWait = 150;
	
	/**
	 * The two qualifiers pick distinct ObjectMapper beans; swapping them would change how request
	 * bodies are wrapped and how responses are read.
	 */
	public SubjectServiceClient(
		ApplicationProperties applicationProperties, 
		@Qualifier("withRootEnabled") ObjectMapper objectMapperWithRootEnabled,
		@Qualifier("withRootDisabled") ObjectMapper objectMapperWithRootDisabled) {
		this.applicationProperties = applicationProperties;
		this.objectMapperWithRootEnabled = objectMapperWithRootEnabled;
		this.objectMapperWithRootDisabled = objectMapperWithRootDisabled;
	}

	/**
	 * Stand-alone harness for the image helpers: reads a file holding Base64 text, writes the
	 * decoded bytes, reports whether the raw and decoded bytes look like JPEG, and writes a
	 * converted JPEG when the decoded bytes do not.
	 */
	public static void main(String[] args) throws IOException {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/home/user/Downloads/photos/photo-1345.image");
			var data = fis.readAllBytes();
			// The file holds Base64 text, so decoding is needed before the bytes can be tested as
			// an image; ret1 tests the undecoded text for comparison.
			var decodedData = Base64.getDecoder().decode(data);
			FileOutputStream fos = new FileOutputStream("/home/user/Downloads/photos/photo-1345-out.image");
			fos.write(decodedData);
			fos.close();
			var ret1 = isJPEG("abc", data);
			var ret2 = isJPEG("abc", decodedData);
			System.out.println("ret1=" + ret1 + ", ret2=" + ret2);
			if (!ret2) {
				byte[] jpg = convertPNGToJPEG("abc", decodedData);
				FileOutputStream fos2 = new FileOutputStream(
						"/home/user/Downloads/photos/photo-1345-out.jpg");
				fos2.write(jpg);
				fos2.close();
			}
		} catch (Exception e) {
			log.error("Harness failed", e);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Returns a boxed Boolean that is never null here: false for null input, input shorter than
	 * two bytes, a non-JPEG header or any exception, which is only logged.
	 */
	public static Boolean isJPEG(String keyAccessId, byte[] image) {
		try {

			if (image == null || image.length < 2)
				return false;
			// JPEG data starts with the bytes 0xFF 0xD8
			int firstByte = image[0];
			int secondByte = image[1];
			// Java bytes are signed, so 0xFF reads as -1 and 0xD8 as -40; for data starting FF D8
			// FF E0 this yields true, while a PNG, whose first byte 0x89 reads as -119, yields
			// false.
			boolean ret = firstByte == -1 && secondByte == -40;
			log.trace("magic numbers : ret={}, firstByte={}, secondByte={}, data.length={}, keyAccessId={}", ret, firstByte, secondByte,
					image != null ? image.length : null, keyAccessId);
			return ret;

		} catch (Exception e) {
			log.error("Not checked if image is jpeg : data.length={}, keyAccessId={}", image != null ? image.length : null, keyAccessId, e);
		}
		return false;
	}

	/**
	 * ImageIO.read accepts any format it has a reader for, so despite the name this re-encodes
	 * whatever decodable image it gets; on any failure it falls back to returning the input bytes
	 * unchanged.
	 */
	private static byte[] convertPNGToJPEG(String keyAccessId, byte[] data) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// ImageIO.read returns null when no reader recognizes the bytes, and the getWidth call
			// that follows then throws, sending control to the fallback below.
			BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(data));
			log.trace("convert PNG to JPEG : keyAccessId={}, data.length={}, originalImage={}", keyAccessId, data != null ? data.length : null, originalImage);
			// JPEG has no alpha channel, so the image is copied onto a plain RGB canvas of the
			// same size before encoding.
			BufferedImage newBufferedImage = new BufferedImage(originalImage.getWidth(), originalImage.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			// Passing Color.WHITE as background paints transparent pixels white instead of leaving
			// them black on the RGB canvas.
			newBufferedImage.createGraphics().drawImage(originalImage, 0, 0, Color.WHITE, null);

			ImageIO.write(newBufferedImage, "jpg", outputStream);
			return outputStream.toByteArray();
		} catch (Exception e) {
			// Fallback: the undecodable bytes are written to disk for inspection, then handed back
			// unchanged, so savePhoto uploads them as they came.
			log.error("Cannot convert PNG to JPEG : keyAccessId={}", keyAccessId, e);
			FileOutputStream fos = null;
			try {
				String baseDir = "C:/Users/user/Downloads/images/";
				String filename = baseDir+keyAccessId+".image";
				Path basePath = Paths.get(baseDir).toAbsolutePath().normalize();
				// Rejects a keyAccessId that would move the file outside the base folder, for
				// example "../other" resolving above it; the write is then skipped and only
				// logged.
				if (!Paths.get(filename).toAbsolutePath().normalize().startsWith(basePath)) {
					throw new IOException("File path outside image folder : " + filename);
				}
				fos = new FileOutputStream(filename);
				fos.write(data);
				fos.close();
				log.trace("File write on {} : keyAccessId={}", filename, keyAccessId);
			} catch (Exception e2) {
				log.error("File write error : keyAccessId={}", keyAccessId, e2);
			}
			finally {
				try {
					if(fos!=null)
						fos.close();
				} catch (IOException e1) {
					log.error("FileOutputStream close error : keyAccessId={}", keyAccessId, e1);
				}
			}
			// Returned whether or not the disk write succeeded; a write failure never propagates
			// to the caller.
			return data;
		}
	}

	/**
	 * Builds the upload file name from the prefix and the current local time down to seconds, so
	 * two uploads within the same second get the same name.
	 */
	private String getFileName(String prefix) {		
		Date date = Calendar.getInstance().getTime();  
		// "hh" is the 12-hour field, so a morning and an evening time can produce the same digits.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");  
		String strDate = dateFormat.format(date);  
		return prefix+strDate;
	}

	/**
	 * Starts a lookup with the configured initial attempt count.
	 */
	public Optional<GetSubjectListHikvisionResponseDTO> getSubjectById(String subjectId, ConfigRequestDTO config) {
		return getSubjectById(subjectId, config, Constants.INITIAL_ATTEMPY);
	}
	
	/**
	 * Returns the device's user search result, empty when the device answered with status 200 but
	 * the body could not be turned into a result, and throws GET_SUBJECT_BY_ID_ERROR when no
	 * successful response arrived.
	 */
	public Optional<GetSubjectListHikvisionResponseDTO> getSubjectById(String subjectId, ConfigRequestDTO config, int attempt) {
		String url = null;
		ResponseEntity<String> responseEntity = null;
		try {

			// The endpoint path is appended to the device's base URL from config; a malformed base
			// URL makes fromHttpUrl throw, which the generic catch below turns into the thrown
			// error.
			url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
					.path(applicationProperties.getHikvision().getEndpoint().getGetSubjectById()).build().toString();
			HikvisionGetSubjectRequestDTO dto = new HikvisionGetSubjectRequestDTO(subjectId);
			String body = objectMapperWithRootEnabled.writeValueAsString(dto);
			HttpEntity<String> httpEntity = new HttpEntity<>(body);
			log.debug("Request get subject by id : subjectId={}, url={}, body={}", subjectId, url, body);
			RestTemplate restTemplate = config.getRestTemplate();
			responseEntity = restTemplate.postForEntity(url, httpEntity, String.class);
			// The body is read as a String and parsed afterwards, so a parse failure happens after
			// responseEntity is set and reaches the status-200 branch below instead of being
			// retried.
			GetSubjectListHikvisionResponseDTO.GetSubjectListHikvisionResponseDTOWrapper saveSubjectKoalaResponseDTO = objectMapperWithRootDisabled.readValue(responseEntity.getBody(), GetSubjectListHikvisionResponseDTO.GetSubjectListHikvisionResponseDTOWrapper.class);
			log.info("Request get subject by id response : subjectId={}, url={}, response={}", subjectId, url,
					saveSubjectKoalaResponseDTO);
			// ofNullable turns a missing search block in the wrapper into an empty Optional rather
			// than an error.
			return Optional.ofNullable(saveSubjectKoalaResponseDTO.getUserInfoSearch());
		} catch (ResourceAccessException | HttpClientErrorException e) {
			// responseEntity is still null whenever postForEntity itself threw, so in this catch
			// only the attempt count limits retrying.
			if(responseEntity==null && attempt<Constants.MAX_ATTEMPTS) {
		         // The pause grows with the attempt: 150 after attempt 0, 300 after attempt 1, and
		         // so on.
		         HikvisionHelper.sleep(retryWait*(attempt+1));
		         log.warn("retrying : subjectId={}, url={}", subjectId, url);
		         return getSubjectById(subjectId, config, ++attempt);
		      }
			
			log.error("get subject failed : subjectId={}, url={}", subjectId, url, e);
		}
		catch (Exception e) {
			log.error("get subject request failed : subjectId={}, url={}", subjectId, url, e);
		}
		// Reached only after a caught exception; a status of 200 means the call succeeded and only
		// the parsing failed, which is reported as "no subject" instead of an error.
		if(responseEntity!=null && responseEntity.getStatusCode() == HttpStatus.OK) 
			return Optional.empty();
		// -1 stands in the log when no response was received.
		log.warn("Get subject by id response problem : statusCode={}, subjectId={}, url={}", responseEntity!=null?responseEntity.getStatusCode():-1, subjectId, url);
		throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.GET_SUBJECT_BY_ID_ERROR);
	}
	
	// Checks the photo by uploading it for a temporary probe subject, which is removed afterwards
	public Optional<HikvisionCheckResponseStatus> checkPhotoQuality(String keyAccessId, String image, ConfigRequestDTO config) {
		// Uses the fixed probe subject Constants.PHOTO_TEST_SUBJECT rather than keyAccessId, which
		// appears only in the logs, so no real subject is touched by the check.
		try {
			// The probe subject carries the same constant as both its access id and its name.
			SaveSubjectRequestDTO requestDTO = new SaveSubjectRequestDTO()
					.keyAccessId(Constants.PHOTO_TEST_SUBJECT)
					.name(Constants.PHOTO_TEST_SUBJECT);
			// Clears photos and then the subject left by an earlier check so the save below starts
			// from an empty record; either call throws BarrierIntegrationException if the device
			// cannot be reached or the reply cannot be read.
			deleteSubjectLibrary(Constants.PHOTO_TEST_SUBJECT, config);
			deleteSubject(Constants.PHOTO_TEST_SUBJECT, config);
			// The subject must exist on the device before a face photo can be attached to it in
			// the next step.
			saveSubject(requestDTO, config);
			// The attempt counter starts at 2 instead of the initial value, so the first retry
			// pauses 450 (150*3) and fewer retries remain before MAX_ATTEMPTS.
			Optional<HikvisionResponseStatus> savePhotoResult = savePhoto(Constants.PHOTO_TEST_SUBJECT, image, config, 2);
			// A device statusCode of 1 is treated as acceptance; the probe's photos and subject
			// are then removed before reporting ok.
			if(savePhotoResult.isPresent() && savePhotoResult.get().getStatusCode()==1) {
				deleteSubjectLibrary(Constants.PHOTO_TEST_SUBJECT, config);
				deleteSubject(Constants.PHOTO_TEST_SUBJECT, config);
				return Optional.of(new HikvisionCheckResponseStatus(image, HikvisionResponseStatus.ok()));
			}else {
				// Rebuilds the status with the device's status, sub-status and error codes but a
				// fixed "badPhoto" label and "photo error" message, so callers see a uniform
				// rejection.
				HikvisionResponseStatus hikvisionResponseStatus = savePhotoResult.get();
				HikvisionCheckResponseStatus responseStatus = new HikvisionCheckResponseStatus(image,
						new HikvisionResponseStatus("",
								hikvisionResponseStatus.getStatusCode(), 
								"badPhoto", 
								hikvisionResponseStatus.getSubStatusCode(), 
								hikvisionResponseStatus.getErrorCode(), 
								"photo error", null));
				return Optional.of(responseStatus);
			}
		} catch (BarrierIntegrationException e) {
			// The device could not be reached or refused a step: that step's error code, not a bad photo.
			log.error("check photo quality failed : keyAccessId={}, commInfo={}", keyAccessId, config.getCommInfo(), e);
			return Optional.of(new HikvisionCheckResponseStatus(image, HikvisionResponseStatus.builder().statusCode(e.getErrorCode()).build()));
		} catch (Exception e) {
			// Any other failure is reported as a bad photo rather than thrown, so the method
			// always returns a present Optional from its catch paths.
			log.error("check photo quality error : keyAccessId={}, commInfo={}", keyAccessId, config.getCommInfo(), e);
			return Optional.of(new HikvisionCheckResponseStatus(image, HikvisionResponseStatus.badPhoto()));
		}
	}
	
	/**
	 * Starts a photo upload with the configured initial attempt count.
	 */
	public Optional<HikvisionResponseStatus> savePhoto(String keyAccessId, String photo, ConfigRequestDTO config) {
		return savePhoto(keyAccessId, photo, config, Constants.INITIAL_ATTEMPY);
	}
	
	/**
	 * Uploads a Base64 photo for a subject as a multipart request and returns the device status,
	 * an extract-error status, a badPhoto status or a parsed error body; it throws
	 * SAVE_PHOTO_ERROR only when none of these could be obtained and no status 200 was seen.
	 */
	public Optional<HikvisionResponseStatus> savePhoto(String keyAccessId, String photo, ConfigRequestDTO config, int attempt) {
		String url = null;
		HikvisionResponseStatus savePersonKoalaResponseDTO = null;
		ResponseEntity<HikvisionResponseStatus> responseEntity = null;
		// The multipart body has two parts: "FaceDataRecord" holding the JSON record naming the
		// subject, and "FaceImage" holding the JPEG bytes.
		MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
	    
		// Headers of the whole request; each part carries its own content type below.
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		headers.setContentDisposition(ContentDisposition.parse("form-data;name=\"FaceDataRecord\""));
		try {
			HttpHeaders requestHeadersJSON = new HttpHeaders();
			requestHeadersJSON.setContentType(MediaType.APPLICATION_JSON);
			HikvisionSaveSubjectPhotoRequestDTO dto = new HikvisionSaveSubjectPhotoRequestDTO(keyAccessId);
			HttpEntity<HikvisionSaveSubjectPhotoRequestDTO> requestEntityJSON = new HttpEntity<>(dto, requestHeadersJSON);
			map.set("FaceDataRecord", requestEntityJSON);		         		
	  
			// Invalid Base64 throws IllegalArgumentException, which lands in the generic catch;
			// with no response and no status that ends in SAVE_PHOTO_ERROR.
			byte[] data = Base64.getDecoder().decode(photo);
			HttpHeaders requestHeadersAttachment = new HttpHeaders();
			// Non-JPEG data is re-encoded; if conversion fails the original bytes are kept but
			// still labelled image/jpeg below.
			if(!isJPEG(keyAccessId, data)) {
				data = convertPNGToJPEG(keyAccessId, data);
			}
			requestHeadersAttachment.setContentType(MediaType.IMAGE_JPEG);			
			
			// Overriding getFilename gives the part a file name, which Spring's form writer needs
			// to send the resource as a file upload instead of a plain field.
			ByteArrayResource fileAsResource = new ByteArrayResource(data) {
				@Override 
				public String getFilename() {
					return getFileName("image");
				}
			};
			HttpEntity<ByteArrayResource> attachmentPart = new HttpEntity<>(fileAsResource, requestHeadersAttachment);
			map.set("FaceImage", attachmentPart);
			// The LinkedMultiValueMap keeps insertion order, so the JSON record part is written
			// before the image part.
			HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(map, headers);
			url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
				.path(applicationProperties.getHikvision().getEndpoint().getSaveSubjectPhoto())
				.build().toString();
			log.info("Request to save photo : keyAccessId={}, url={}", keyAccessId, url);
			RestTemplate restTemplate = config.getRestTemplate();
			// exchange is used because a POST carrying both a multipart entity and custom headers
			// is needed; the body is mapped straight into HikvisionResponseStatus.
			responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, HikvisionResponseStatus.class);
			savePersonKoalaResponseDTO = responseEntity.getBody();
			log.info("Request to save photo response : keyAccessId={}, url={}, response={}", keyAccessId, url, savePersonKoalaResponseDTO);
		} catch (ResourceAccessException | HttpClientErrorException e) {
		    // A reply that could not be mapped is not retried; the fixed extract-error status for
		    // this operation is returned at once.
		    if(e.getMessage().contains("Error while extracting response for type")) {
		        return Optional.of(HikvisionResponseStatus.extractError("SaveSubjectPhoto"));
		    }
		    if(responseEntity==null && attempt<Constants.MAX_ATTEMPTS) {
		         HikvisionHelper.sleep(retryWait*(attempt+1));
		         if(e instanceof HttpClientErrorException hcex) {
		            log.warn("retrying : keyAccessId={}, url={}, response={}", keyAccessId, url, hcex.getResponseBodyAsString());
		         }
		         // Before each retry the subject's photo library is cleared with the same attempt
		         // count; if that delete throws, the exception leaves savePhoto and no retry
		         // happens.
		         deleteSubjectLibrary(keyAccessId, config, attempt);
		         return savePhoto(keyAccessId, photo, config, ++attempt);
		      }
		     
		     log.error("save photo failed: keyAccessId={}, url={}", keyAccessId, url, e);
		     // After the last attempt the error body is turned into a status so callers get the
		     // device's reason instead of an exception.
		     try {
		         if(e instanceof HttpClientErrorException hcex) {
		            String error = hcex.getResponseBodyAsString();
		            log.error("error done retrying : keyAccessId={}, url={}, error={}", keyAccessId, url, error);
		            // an XML error body from the device is treated as a rejected photo
		            if(error.contains("xml") && error.contains("version") 
		                  && error.contains("encoding") 
		                  && error.contains("UTF")) {
		               savePersonKoalaResponseDTO = HikvisionResponseStatus.badPhoto();
		            }else {
		               // A non-XML body is parsed as the JSON status; if that fails the status
		               // stays null and the check below throws.
		               savePersonKoalaResponseDTO = objectMapperWithRootDisabled.readValue(error, HikvisionResponseStatus.class);
		            }
		         }
		     }catch (Exception parseException) {
		         log.error("done retrying error : keyAccessId={}, url={}", keyAccessId, url, parseException);
		     }
		}
		catch (Exception e) {
			log.error("Save photo request failed : keyAccessId={}, url={}", keyAccessId, url, e);
		}
		// A status from any path is enough to return; only when none exists and no status 200 was
		// received is the call treated as failed.
		if(savePersonKoalaResponseDTO==null && (responseEntity==null || responseEntity.getStatusCode() != HttpStatus.OK)) {
			log.warn("Save photo response problem : statusCode={}, keyAccessId={}, url={}, image.length={}", responseEntity!=null?responseEntity.getStatusCode():-1, keyAccessId, url, photo.length());
			throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.SAVE_PHOTO_ERROR);
		}
		
		// ofNullable covers a 200 response whose body was empty.
		return Optional.ofNullable(savePersonKoalaResponseDTO);
	}

	public Optional<HikvisionResponseStatus> deleteSubjectLibrary(String subjectId, ConfigRequestDTO config) {
		return deleteSubjectLibrary(subjectId, config, Constants.INITIAL_ATTEMPY);
	}
	
	/**
	 * Removes all face photos of one subject through a PUT and returns the device status; same
	 * retry and error shape as savePhoto, failing with DELETE_SUBJECT_LIBRARY_ERROR.
	 */
	public Optional<HikvisionResponseStatus> deleteSubjectLibrary(String subjectId, ConfigRequestDTO config, int attempt) {
		String url = null;
		HikvisionResponseStatus deleteSubjectLibraryKoalaResponseDTO = null;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// Serialized with the root-disabled mapper, unlike the subject requests.
		HikvisionDeleteSubjectPhotoRequestDTO dto = new HikvisionDeleteSubjectPhotoRequestDTO(subjectId);
			ResponseEntity<HikvisionResponseStatus> responseEntity = null;
		try {
			String body = objectMapperWithRootDisabled.writeValueAsString(dto);
			HttpEntity<String> requestEntity = new HttpEntity<>(body, headers);
			url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
				.path(applicationProperties.getHikvision().getEndpoint().getDeleteSubjectPhoto())
				.build().toString();
			log.info("Request to delete photos : subjectId={}, url={}, body={}", subjectId, url, body);
			RestTemplate restTemplate = config.getRestTemplate();
			// PUT with a JSON string body; exchange is needed because RestTemplate's put method
			// returns no body.
			responseEntity = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, HikvisionResponseStatus.class);
			deleteSubjectLibraryKoalaResponseDTO = responseEntity.getBody();
			log.info("Request to delete photos response : subjectId={}, url={}, response={}", subjectId, url, deleteSubjectLibraryKoalaResponseDTO);
		} catch (ResourceAccessException | HttpClientErrorException e) {
		    // An unreadable reply returns the fixed extract-error status for this operation
		    // instead of retrying.
		    if(e.getMessage().contains("Error while extracting response for type")) {
		        return Optional.of(HikvisionResponseStatus.extractError("DeleteSubjectPhoto"));
		    }
		    if(responseEntity==null && attempt<Constants.MAX_ATTEMPTS) {
		         HikvisionHelper.sleep(retryWait*(attempt+1));
		         if(e instanceof HttpClientErrorException hcex) {
		             log.warn("retrying : subjectId={}, url={}, attempt={}, response={}", subjectId, url, attempt, hcex.getResponseBodyAsString());
		            // The "statusCode":6 body is only logged here; the retry below still runs for
		            // it.
		            if(hcex.getResponseBodyAsString().contains("\"statusCode\":6,")) {
		                log.debug("will skip, photo not found : subjectId={}, url={}, attempt={}", subjectId, url, attempt);
                      }
		         }
		         return deleteSubjectLibrary(subjectId, config, ++attempt);
		      }
		     
		     log.error("delete photo failed : subjectId={}, url={}", subjectId, url, e);
		     
		     // After the last attempt a JSON error body becomes the returned status, so a device
		     // rejection is reported rather than thrown.
		     if(e instanceof HttpClientErrorException hcex) {
                 try {
		             log.trace("done delete photo : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString(), e);
		             deleteSubjectLibraryKoalaResponseDTO = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
                   } catch (Exception parseException) {
                       log.error("done delete photo error : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString(), parseException);
                   }
                }
		}
		catch (Exception e) {
			log.error("Delete subject library request failed : subjectId={}, url={}", subjectId, url, e);
		}
		// Throws only when neither a body nor a 200 response was obtained, for example after a
		// network failure on every attempt.
		if(deleteSubjectLibraryKoalaResponseDTO==null && (responseEntity==null || responseEntity.getStatusCode() != HttpStatus.OK)) {
			log.warn("Delete subject library response problem : statusCode={}, subjectId={}, url={}", responseEntity!=null?responseEntity.getStatusCode():-1, subjectId, url);
			throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.DELETE_SUBJECT_LIBRARY_ERROR);
		}
		return Optional.ofNullable(deleteSubjectLibraryKoalaResponseDTO);
	}
	
	public Optional<HikvisionResponseStatus> saveSubject(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config) {
		return saveSubject(saveSubjectRequestDTO, config, Constants.INITIAL_ATTEMPY);
	}
		
	/**
	 * Creates a subject through a POST; after retries are exhausted it throws SAVE_SUBJECT_ERROR
	 * whenever no 200 response was received, even when an error body was parsed.
	 */
	public Optional<HikvisionResponseStatus> saveSubject(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config, int attempt) {
		String subjectId = saveSubjectRequestDTO.getKeyAccessId();
		saveSubjectRequestDTO.setKeyAccessId(subjectId);
		String url = null;
		HikvisionResponseStatus hikvisionResponseStatus = null;
		ResponseEntity<HikvisionResponseStatus> responseEntity = null;
		// The device DTO is built from the caller's request, so its access id is also the subject
		// id logged on every step.
		HikvisionSaveSubjectRequestDTO hikvisionSaveSubjectRequestDTO = new HikvisionSaveSubjectRequestDTO(saveSubjectRequestDTO);
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		try {
			// The root-enabled mapper writes the request body here.
			String body = objectMapperWithRootEnabled.writeValueAsString(hikvisionSaveSubjectRequestDTO);
			HttpEntity<String> entity = new HttpEntity<String>(body, headers);
			url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
				.path(applicationProperties.getHikvision().getEndpoint().getSaveSubject())
				.build().toString();
			log.info("Request to save subject : subjectId={}, url={}, body={}", subjectId, url, body);
			RestTemplate restTemplate = config.getRestTemplate();
			responseEntity = restTemplate.postForEntity(url, entity, HikvisionResponseStatus.class);
			hikvisionResponseStatus = responseEntity.getBody();
			log.info("Request to save subject response : subjectId={}, url={}, response={}", subjectId, url,
				hikvisionResponseStatus);
		} catch (ResourceAccessException | HttpClientErrorException e) {
	        // An unreadable reply returns the same "SaveSubjectPhoto" extract-error status that
	        // savePhoto uses.
	        if(e.getMessage().contains("Error while extracting response for type")) {
	            return Optional.of(HikvisionResponseStatus.extractError("SaveSubjectPhoto"));
	        }
	        if(responseEntity==null && attempt<Constants.MAX_ATTEMPTS) {
	            HikvisionHelper.sleep(retryWait*(attempt+1));
	            if(e instanceof HttpClientErrorException hcex) {
	               log.warn("retrying : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString());
	               // subject already exists on the device, so update it instead
	               if(hcex.getResponseBodyAsString().contains("\"statusCode\":6,")) {
	                  log.trace("will update : subjectId={}, url={}, attempt={}, response={}", subjectId, url, attempt, hcex.getResponseBodyAsString());
	                  // The incremented attempt is handed to updateSubject, so the update starts
	                  // with fewer retries than a fresh call would have.
	                  return updateSubject(saveSubjectRequestDTO, config, ++attempt);
	               }
	            }
	            // Any other client or network error repeats the save after the pause.
	            return saveSubject(saveSubjectRequestDTO, config, ++attempt);
	         }
	        log.error("save subject failed : subjectId={}, url={}", subjectId, url, e);
	        
	        // The parsed status is kept for logging only, since the check below looks at
	        // responseEntity alone, which is null after any exception.
	        if(e instanceof HttpClientErrorException hcex) {
	            try {
	                log.warn("done retrying : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString());
	                hikvisionResponseStatus = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
	              } catch (Exception parseException) {
	                  log.warn("done retrying error : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString(), parseException);
	              }
	           }
		}
		catch (Exception e) {
			log.error("save subject request failed : subjectId={}, url={}", subjectId, url, e);
		}
		
		// Only a received 200 response lets the method return; a status 200 with an empty body
		// returns an empty Optional.
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
	         log.warn("Save subject response problem : statusCode={}, subjectId={}, url={}, dto={}", responseEntity!=null?responseEntity.getStatusCode():-1, subjectId, url, saveSubjectRequestDTO);
	         throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.SAVE_SUBJECT_ERROR);
	     }
		return Optional.ofNullable(hikvisionResponseStatus);
	}
	
	public Optional<HikvisionResponseStatus> updateSubject(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config) {
		return updateSubject(saveSubjectRequestDTO, config, Constants.INITIAL_ATTEMPY);
	}
		
	/**
	 * Updates an existing subject through a PUT, with the same retry and error-body handling as
	 * saveSubject but accepting a parsed error body as the result instead of throwing.
	 */
	public Optional<HikvisionResponseStatus> updateSubject(SaveSubjectRequestDTO saveSubjectRequestDTO, ConfigRequestDTO config, int attempt) {
		String subjectId = saveSubjectRequestDTO.getKeyAccessId();
		saveSubjectRequestDTO.setKeyAccessId(subjectId);
		String url = null;
		HikvisionResponseStatus hikvisionResponseStatus = null;
		ResponseEntity<HikvisionResponseStatus> responseEntity = null;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);		
		// The update reuses the save DTO, so the same fields are sent; only the endpoint and HTTP
		// method differ.
		HikvisionSaveSubjectRequestDTO dto = new HikvisionSaveSubjectRequestDTO(saveSubjectRequestDTO);
		try {
			String body = objectMapperWithRootEnabled.writeValueAsString(dto);
			HttpEntity<String> entity = new HttpEntity<String>(body, headers);
			url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl())
				.path(applicationProperties.getHikvision().getEndpoint().getUpdateSubject())
				.build().toString();
			log.info("Request to update subject : subjectId={}, url={}, body={}", subjectId, url, body);
			RestTemplate restTemplate = config.getRestTemplate();
			// PUT through exchange so the response body can be read.
			responseEntity = restTemplate.exchange(url, HttpMethod.PUT, entity, HikvisionResponseStatus.class);
			hikvisionResponseStatus = responseEntity.getBody();
			log.info("Request to update subject response : subjectId={}, url={}, response={}", subjectId, url,
				hikvisionResponseStatus);
		} catch (ResourceAccessException | HttpClientErrorException e) {
	        if(e.getMessage().contains("Error while extracting response for type")) {
	            return Optional.of(HikvisionResponseStatus.extractError("UpdateSubject"));
	        }
	        // Retries only repeat the update; unlike saveSubject there is no switch to another
	        // operation.
	        if(responseEntity==null && attempt<Constants.MAX_ATTEMPTS) {
	          HikvisionHelper.sleep(retryWait*(attempt+1));
	          if(e instanceof HttpClientErrorException hcex) {
	             log.warn("retrying : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString());
	          }
	          return updateSubject(saveSubjectRequestDTO, config, ++attempt);
	       }
	       
	       log.error("update subject failed : subjectId={}, url={}", subjectId, url, e);
	       if(e instanceof HttpClientErrorException hcex) {
	           try {
	               log.trace("done retrying : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString());
	               hikvisionResponseStatus = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
	            } catch (Exception parseException) {
	                log.warn("done retrying error : subjectId={}, url={}, response={}", subjectId, url, hcex.getResponseBodyAsString(), parseException);
	            }
	         }
		}
		catch (Exception e) {
			log.error("update subject request failed : subjectId={}, url={}", subjectId, url, e);
		}
		// A parsed error body counts as a result here, so a rejected update returns that status
		// and only an unreadable or absent reply throws UPDATE_SUBJECT_ERROR.
		if (hikvisionResponseStatus == null && (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK)) {
	        log.warn("Update subject response problem : statusCode={}, subjectId={}, url={}, dto={}", responseEntity!=null?responseEntity.getStatusCode():-1, subjectId, url, saveSubjectRequestDTO);
	        throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.UPDATE_SUBJECT_ERROR);
	    }
		return Optional.ofNullable(hikvisionResponseStatus);
	}	
	
	public Optional<HikvisionResponseStatus> deleteSubject(String subjectId, ConfigRequestDTO config) {
		return deleteSubject(subjectId, config, Constants.INITIAL_ATTEMPY);
	}
	
	/**
	 * A null subject id makes deleteSubject send a request DTO built without an id.
	 */
	public Optional<HikvisionResponseStatus> deleteAllSubjects(ConfigRequestDTO config) {
		return deleteSubject(null, config, Constants.INITIAL_ATTEMPY);
	}
	
	/**
	 * Deletes one subject, or the form chosen by a null id, through a PUT; an unreadable reply
	 * from the generic catch is accepted as notError instead of failing with DELETE_SUBJECT_ERROR.
	 */
	public Optional<HikvisionResponseStatus> deleteSubject(String subjectId, ConfigRequestDTO config, int attempt) {
		String url = null;
		HikvisionResponseStatus hikvisionResponseStatus = null;
		ResponseEntity<HikvisionResponseStatus> responseEntity = null;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// A null id selects the no-argument DTO rather than passing null into the id constructor.
		HikvisionDeleteSubjectRequestDTO hikvisionSaveSubjectRequestDTO = subjectId!=null?
				new HikvisionDeleteSubjectRequestDTO(subjectId):new HikvisionDeleteSubjectRequestDTO();
		// Set when the generic catch sees a response-extraction message, which bypasses the
		// failure check below.
		Boolean ignore = false;
		try {
			String body = objectMapperWithRootEnabled.writeValueAsString(hikvisionSaveSubjectRequestDTO);
			HttpEntity<String> entity = new HttpEntity<String>(body, headers);
			url = UriComponentsBuilder.fromHttpUrl(config.getFullUrl()).path(applicationProperties.getHikvision()
					.getEndpoint().getDeleteSubject())
					.build().toString();
			log.info("Request to delete subject : subjectId={}, url={}, body={}", subjectId, url, body);
			RestTemplate restTemplate = config.getRestTemplate();
			// PUT through exchange so the status body is returned.
			responseEntity = restTemplate.exchange(url, HttpMethod.PUT, entity, HikvisionResponseStatus.class);
			hikvisionResponseStatus = responseEntity.getBody();
			log.info("Request to delete subject response : subjectId={}, url={}, response={}", subjectId, url,
				hikvisionResponseStatus);
		} catch (ResourceAccessException | HttpClientErrorException e) {
	        if(e.getMessage().contains("Error while extracting response for type")) {
	            return Optional.of(HikvisionResponseStatus.extractError("DeleteSubject"));
	        }
	        // Network errors and 4xx replies are retried until the attempt limit, with the same
	        // growing pause.
	        if(responseEntity==null && attempt<Constants.MAX_ATTEMPTS) {
	          HikvisionHelper.sleep(retryWait*(attempt+1));
	          if(e instanceof HttpClientErrorException hcex) {
	             log.warn("retrying : subjectId={}, url={}, attempt={}, response={}", subjectId, url, attempt, ((HttpClientErrorException) e).getResponseBodyAsString());
	          }
	          return deleteSubject(subjectId, config, ++attempt);
	       }
	       
	       log.error("delete subject failed : subjectId={}, url={}, attempt={}", subjectId, url, attempt, e);
	       // After the last attempt a JSON error body becomes the returned status instead of an
	       // exception.
	       if(e instanceof HttpClientErrorException hcex) {
	           try {
	               log.warn("done retrying : subjectId={}, url={}, attempt={}, response={}", subjectId, url, attempt, hcex.getResponseBodyAsString());
	               hikvisionResponseStatus = objectMapperWithRootDisabled.readValue(hcex.getResponseBodyAsString(), HikvisionResponseStatus.class);
	            } catch (Exception parseException) {
	                log.error("done retrying error : subjectId={}, url={}, attempt={}, response={}", subjectId, url, attempt, hcex.getResponseBodyAsString(), parseException);
	            }
	         }
		}
		catch (Exception e) {
			log.error("Delete subject request failed : subjectId={}, url={}", subjectId, url, e);
			
			// Exceptions outside the first catch whose message mentions response extraction are
			// taken as a completed delete, and notError is returned.
			if(e.getMessage().contains("Error while extracting response")) {
				ignore = true;
				if(hikvisionResponseStatus==null) {
					hikvisionResponseStatus = HikvisionResponseStatus.notError();
				}
			}
		}
		// Throws only when the extraction case was not hit, no status was obtained and no 200
		// response arrived.
		if (!ignore && hikvisionResponseStatus == null && (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK)) {
	        log.warn("Delete subject response problem : statusCode={}, subjectId={}, url={}", responseEntity!=null?responseEntity.getStatusCode():-1, subjectId, url);
	        throw new BarrierIntegrationException("Http status not ok", "SubjectServiceClient", Constants.DELETE_SUBJECT_ERROR);
	     }
		return Optional.ofNullable(hikvisionResponseStatus);
	}
}
