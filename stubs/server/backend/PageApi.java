// Stand-in for the app's backend (stubs/server): the help and protocol pages the app's web
// screens load (/protocol/...), and the uploaded files (/files/... and
// /scfreight/download/imageDownload?url=...).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageApi implements BackendServer.Endpoint {

    public static void register() {
        PageApi api = new PageApi();
        BackendServer.route("/protocol/", api);
        BackendServer.route("/files/", api);
        BackendServer.route("/scfreight/download/", api);
    }

    @Override
    public void handle(Request r) throws Exception {
        String path = r.path();
        if (path.startsWith("/protocol/")) {
            page(r, path.substring("/protocol/".length()));
        } else if (path.startsWith("/files/")) {
            file(r, r.store().file(path));
        } else if (path.equals("/scfreight/download/imageDownload")) {
            file(r, r.store().file(r.param("url")));
        } else {
            r.html(404, "<html><body>404 Not Found</body></html>");
        }
    }

    private void file(Request r, Store.StoredFile file) throws Exception {
        if (file == null) {
            r.html(404, "<html><body>404 Not Found</body></html>");
        } else {
            r.file(file.contentType, file.data);
        }
    }

    // the pages: title, then paragraphs
    private void page(Request r, String name) throws Exception {
        Map<String, String[]> pages = new LinkedHashMap<String, String[]>();
        pages.put("register", new String[]{"服务协议",
                "用户注册并使用本平台的请船、运单、钱包等服务，即表示同意本协议。",
                "用户应提供真实、准确的身份及企业信息，并对账号下的一切操作负责。",
                "平台为货主与船东提供信息撮合及资金托管服务，不直接参与运输。"});
        pages.put("surety", new String[]{"担保金规则",
                "船东接单时按货主要求缴纳担保金，用于保障按时到港装货。",
                "船舶按约装货后，担保金在运单结束时退回；船东违约的，担保金按约定赔付货主。"});
        pages.put("deposit", new String[]{"成约金规则",
                "货主确认船舶后缴纳成约金，金额为：船舶参考载货量 × "
                        + r.store().config.get("bonaScale") + " 元。",
                "运单完成后成约金转为运费的一部分；货主违约的，成约金按约定赔付船东。"});
        pages.put("service-fee", new String[]{"服务费用标准",
                "发布货源、查看船舶信息免费。",
                "运单成交后，平台按运费金额的一定比例收取服务费，具体以运单页面显示为准。"});
        pages.put("vip", new String[]{"VIP用户",
                "VIP用户可使用指定船舶、优先推荐等增值服务。",
                "如需开通，请联系平台客服。"});
        String[] page = pages.get(name);
        if (page == null) {
            r.html(404, "<html><body>404 Not Found</body></html>");
            return;
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(page[0]).append("</title></head><body>")
                .append("<h3>").append(page[0]).append("</h3>");
        for (int i = 1; i < page.length; i++) {
            html.append("<p>").append(page[i]).append("</p>");
        }
        html.append("</body></html>");
        r.html(200, html.toString());
    }
}
