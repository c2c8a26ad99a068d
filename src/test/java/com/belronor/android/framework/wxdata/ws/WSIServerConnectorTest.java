package com.belronor.android.framework.wxdata.ws;

import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.helpers.DefaultHandler;

import wxservice.WxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WSIServerConnectorTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    @Test(expected = WrongResourceTypeException.class)
    public void aPageThatIsNotXmlIsRefused() throws Exception {
        service.server.handle("/page", (exchange, path) -> WxServer.send(exchange, 200, "text/html", "<html/>".getBytes()));
        WSIServerConnector.getConnector().loadAndParseXml("http://services.intellicast.com/page", new DefaultHandler(), false);
    }

    @Test(expected = XmlParseException.class)
    public void brokenXmlFailsTheParsing() throws Exception {
        service.server.handle("/broken", (exchange, path) -> WxServer.sendXml(exchange, "<Cities><City></Cities>"));
        WSIServerConnector.getConnector().loadAndParseXml("http://services.intellicast.com/broken", new DefaultHandler(), false);
    }
}
