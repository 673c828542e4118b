/*
 * Registers two Jackson XmlMapper beans backed by Woodstox. They differ only in whether the
 * written XML starts with an XML declaration. Because both have the same type, each injection
 * point has to pick one by bean name or qualifier. Both write collections without a wrapper
 * element by default.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class XmlMapperConfiguration {

	@Bean
	XmlMapper xmlMapperWithDeclaration() {

		final XmlFactory factory = new XmlFactory(
				new WstxInputFactory(),
				new WstxOutputFactory()
		);

		return XmlMapper.builder(factory).defaultUseWrapper(false)
				.configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, true).build();

	}

	@Bean
	XmlMapper xmlMapperWithoutDeclaration() {

		final XmlFactory factory = new XmlFactory(
				new WstxInputFactory(),
				new WstxOutputFactory()
		);

		return XmlMapper.builder(factory).defaultUseWrapper(false)
				.configure(ToXmlGenerator.Feature.WRITE_XML_DECLARATION, false).build();

	}

}
