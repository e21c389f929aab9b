/*
 * Tests the Simple XML mapping of the RD service request and response classes. One test builds a
 * fingerprint-capture PidOptions tree, writes it with a Persister and compares it with one
 * expected string. The other parses sample answers that carry more elements and attributes than
 * the classes map, and checks that the mapped values come through.
 */
package com.torletec.rdlibrary

import com.torletec.rdlibrary.request.CustOpts
import com.torletec.rdlibrary.request.Demo
import com.torletec.rdlibrary.request.Opts
import com.torletec.rdlibrary.request.Param
import com.torletec.rdlibrary.request.PidOptions
import com.torletec.rdlibrary.response.DeviceInfo
import com.torletec.rdlibrary.response.PidData
import com.torletec.rdlibrary.response.RDService
import java.io.StringReader
import java.io.StringWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.Format
import org.simpleframework.xml.stream.Verbosity

@RunWith(RobolectricTestRunner::class)
class PidOptionsXmlTest {
  /**
   * Passing false to read turns off strict mode, so elements and attributes with no matching field
   * are skipped instead of raising an error. The caller casts the returned object to the type it
   * asked for.
   */
  private fun read(type: Class<*>, xml: String): Any = Persister().read(type, StringReader(xml), false)

  /** The request ECSBioCaptureActivity.startCapture writes for a fingerprint capture, in the RD services' format. */
  @Test
  fun fingerprintRequestXml() {
    val opts = Opts()
    opts.setfCount("1"); opts.setfType("2"); opts.setFormat("0"); opts.setPidVer("2.0")
    opts.setTimeout("10000"); opts.setPosh("UNKNOWN"); opts.setEnv("P"); opts.setWadh("d2FkaA==")
    val param = Param()
    param.name = "txnId"; param.value = "t1"
    val custOpts = CustOpts()
    custOpts.params = arrayListOf(param)
    val pidOpts = PidOptions()
    // An empty Demo() is written as a bare Demo element, as the expected string shows.
    pidOpts.setVer("1.0"); pidOpts.setOpts(opts); pidOpts.setCustOpts(custOpts); pidOpts.setDemo(Demo())

    val writer = StringWriter()
    // Format(0, Verbosity.LOW) sets a zero indent. Any whitespace left between tags is removed by
    // the regex below before the comparison.
    Persister(Format(0, Verbosity.LOW)).write(pidOpts, writer)
    val xml = writer.toString()

    // The comparison is exact, attribute order included. Here wadh is written before posh and env,
    // which differs from the order of the setter calls above.
    assertEquals("<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" " +
      "wadh=\"d2FkaA==\" posh=\"UNKNOWN\" env=\"P\"/><CustOpts><Param name=\"txnId\" value=\"t1\"/></CustOpts><Demo/></PidOptions>",
      xml.replace(Regex(">\\s+<"), "><").trim())
  }

  /** The RD apps' answers carry more than the library reads; they must still parse (the reads are not strict). */
  @Test
  fun rdAnswersParseLeniently() {
    // Only Resp and CustOpts are checked. DeviceInfo, Skey, Hmac and Data are there to show that
    // extra content does not stop the parse.
    val pid = read(PidData::class.java, "<PidData><Resp errCode=\"720\" errInfo=\"Device not ready\" fCount=\"1\"/>" +
      "<DeviceInfo dpId=\"X\"/><CustOpts><Param name=\"txnId\" value=\"t1\"/></CustOpts><Skey ci=\"2\">k</Skey>" +
      "<Hmac>h</Hmac><Data type=\"X\">d</Data></PidData>") as PidData
    assertEquals("720", pid.resp.errCode)
    assertEquals("Device not ready", pid.resp.errInfo)
    assertEquals("t1", pid.custOpts.params[0].value)

    val rd = read(RDService::class.java, "<RDService status=\"READY\" info=\"x\"><Interface id=\"CAPTURE\" path=\"p\"/></RDService>") as RDService
    assertEquals("READY", rd.status)
    val info = read(DeviceInfo::class.java, "<DeviceInfo dpId=\"DP\" rdsId=\"R\" mi=\"M1\" mc=\"c\"><additional_info/></DeviceInfo>") as DeviceInfo
    // Both fields are compared as one pair, so a failure shows the two values together.
    assertEquals("DP" to "M1", info.dpId to info.mi)
    // The result is discarded, so this only checks that an unstrict parse of Demo with a Pi child
    // throws nothing.
    read(com.torletec.rdlibrary.request.Demo::class.java, "<Demo lang=\"06\"><Pi ms=\"E\" name=\"A\"/></Demo>")
  }
}
