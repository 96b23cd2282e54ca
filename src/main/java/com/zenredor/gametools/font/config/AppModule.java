/*
 * Guice module that wires the application's implementations to their interfaces and provides named
 * settings such as the product id, version, icons and preferences root. It also provides license
 * configuration built on an embedded RSA public key and an API server address, and one shared
 * daemon thread pool. Several providers depend on each other by name, for example the preferences
 * root and product configuration both take "app.productId", and the icon list takes "app.icon".
 */
package com.zenredor.gametools.font.config;

import com.zenredor.gametools.font.app.Presets;
import com.zenredor.gametools.font.autokern.AutoKernCache;
import com.zenredor.gametools.font.autokern.AutoKerner;
import com.zenredor.gametools.font.builder.FontView;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.ui.AppFrameFactory;
import com.zenredor.gametools.font.ui.FontAppPanel;
import com.zenredor.infrastructure.http.Http;
import com.zenredor.infrastructure.http.HttpImpl;
import com.zenredor.infrastructure.license.LicenseEndpointConfiguration;
import com.zenredor.infrastructure.license.LicenseKeyConfiguration;
import com.zenredor.infrastructure.product.ProductConfiguration;
import com.zenredor.infrastructure.update.Version;
import com.google.common.base.Ticker;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Provides;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.inject.Named;
import javax.inject.Singleton;

import org.jdesktop.swingx.JXFrame;

public class AppModule implements Module {

    @Override
    public void configure(Binder binder) {
        // The application frame is produced by a provider class rather than constructed directly.
        binder.bind(JXFrame.class).toProvider(AppFrameFactory.class);
        binder.bind(FontView.class).to(FontAppPanel.class);
        binder.bind(AutoKerner.class).to(AutoKernCache.class);
        binder.bind(Http.class).to(HttpImpl.class);
    }

    @Provides
    @Named("app.name")
    public String appName() {
        return "TypeForge";
    }

    @Provides
    @Named("pref.root")
    public Preferences root(@Named("app.productId") String productId) {

        // Preferences live under the user root at com, then a vendor node, then a per-product
        // node.
        Preferences zenredor = Preferences.userRoot().node("com").node("zenredor");
        // Removing the package prefix turns "com.zenredor.gametools.font" into the single node name
        // "gametools.font".
        String productIdNode = productId.replace("com.zenredor.", "");
        return zenredor.node(productIdNode);
    }

    @Provides
    @Named("app.version")
    public Version appVersion() throws IOException {
        try (InputStream stream = this.getClass().getResourceAsStream("/app-version.properties")) {
            Properties p = new Properties();
            p.load(stream);
            String version = p.getProperty("version");
            System.out.println("TypeForge v" + version);
            return new Version(version);
        }
    }


    @Provides
    @Named("app.productId")
    public String appProductId() {
        return "com.zenredor.gametools.font";
    }

    @Provides
    @Singleton
    public Ticker ticker() {
        // Returns the wall-clock time in milliseconds on each read.
        return new Ticker() {
            @Override
            public long read() {
                return System.currentTimeMillis();
            }
        };
    }

    @Provides
    @Named("app.icon")
    public Image appIcon() throws IOException {
        return ImageIO.read(getClass().getResource("/dockicon.png"));
    }


    @Provides
    @Named("app.icons")
    public List<Image> appIcons(@Named("app.icon") Image appIcon) {
        List<Image> images = new ArrayList<>();
        // Sizes halve from 512; 32 uses a dedicated icon, the others are scaled from the app icon
        for(int i = 512; i != 16;) {
            try {
                // Size 32 is read from its own file and then halved, skipping the scaling code
                // below.
                if (i == 32) {
                    images.add(ImageIO.read(getClass().getResource("/icon32.png")));
                    i >>= 1;
                    continue;
                } else if (i == 16) {
                    images.add(ImageIO.read(getClass().getResource("/icon16.png")));
                    i >>= 1;
                    continue;
                }
            } catch (IOException e) {
                e.printStackTrace();
                i >>= 1;
                continue;
            }
            // Every other size is drawn into a new ARGB image with bicubic, quality-oriented
            // hints; starting from 512, this gives scaled 512, 256, 128 and 64 icons plus the 32
            // file.
            BufferedImage resized = new BufferedImage(i, i, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D) resized.getGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g.drawImage(appIcon, 0, 0, i, i, null);
            images.add(resized);
            i >>= 1;
        }
        return images;
    }


    @Provides
    @Singleton
    public ProductConfiguration productConfiguration(@Named("app.productId") String productId,
            @Named("app.version") Version version) {
        return new ProductConfiguration(productId, version);
    }

    @Provides
    @Singleton
    public LicenseKeyConfiguration keyConfiguration(@Named("validation.key") RSAPublicKey pk) {
        // Wraps the RSA validation key provided under "validation.key".
        return new LicenseKeyConfiguration(pk, null);
    }

    @Provides
    @Singleton
    @Named("api.server")
    public String apiServer() {
        // The system property api.server points the program at another server, e.g. a local one.
        return System.getProperty("api.server", "https://api.example/");
    }

    @Provides
    @Singleton
    public LicenseEndpointConfiguration endpointConfiguration(@Named("api.server") String apiServer) {
        // The server string ends with a slash, so the path is appended without one.
        return new LicenseEndpointConfiguration(apiServer + "api/1/license/register");
    }

    @Provides
    @Singleton
    @Named("validation.key")
    public RSAPublicKey validationKey() throws GeneralSecurityException {
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        BigInteger mod = new BigInteger("A7FA34A59B8BB3933820C0F38F69187A0C2BEE6EB7771F3EE0DC111FCDA0DB0E7BE2FE45097474B0754F97D0DD335CAE6352BB8C92FDA3A40E13FD02EA247AD2CEC610C6BF12EB919D38ACC95A6A508F8CFDDADC19E8473CA8A6C72AF398BF1DC5ED7E09BEF5C21781D07FE6562B5D20DE0A7AD9905DA5DFCDA2C4812ECB17EF6A9E822F0E19195BEF6EB0C8FF3BBD8785396FB525C39D6E6D8492BDA774A9FA2B88881B916F4F432959C0D661E77106699DEA330437F8603EF1C168225C452C89A4FEE80451DB6592962FA25D0B20703BAE44B8A9D1C1B50F2AD7059B0246CD2DAC65565A592A06589487D54AA6EE1F8B6085B06F28BD94CAD1F23B1928AD61B845133F9908CE6E18127F78DF2BD0EEE991549B9DC7FB45DFC482FB4FB441D6ABA15F62CFA310F13D6556E334D83E7C78BE46A2D9137D84238EF102BEBFF034EE688F9876AEB632E882BDE8E57A9C8C5CC90FEA70101AB64312809511F2FB417F27D22481A2BA51FCD7C392030079355000E9DFFFED74C6E2D590F4DC7FF22F06A0DAB3568632410344D066B36BEF89E7AE753E6F7C4FF4EADC599D25815EC2B1AC8AB6AA49F09812C633DC28455B92753B6B9C9BE50BDE3F15EAED215156D3796E2A063CD6AA8470DF4188C69FDF96ACC858A9FB774019D657B53EDB65DE25EDA055B9F5E2E507A3E28A03C80C58EC304E4281948B89713D857ECC860F4D5804D73529F5927F88280AA9EAC5B5B373AFD1DAD4E429BC35247E7047DF41CECCCA2C235F059777BC3CB755C4FC447B04CB07A009610A2E5D1417004043FB0FEA3A1C9930D70EA6EEA264635780445971C1CDB70DF69454D0E8CAC093805A158D78980D1923E5FE42C92437ED48305F8D9D7DDCE5058792463AC7FC4898759C00DE04B2445E566A398FDF30265B702CD33A5E3EB0926DCF2C544B303C8214BD28E2348BD1F1A80E18783CC45970DB0F0541F49E2A98883820F4B8085DF91CE441C1A35F558EB1F6DC5BD3A56C92CC7F8BF1C552C232C5D7769B29B2DBC61151900ED8C71C1149A4DABF97D237F8AA9C85B803F46522821145A5D3EDEFAC7F87937E7DD86BFC42B787924639A857FEFF75F06FE46354D6DA12B35890AB373D8220C61C98A33BD57217AB991644D651C2996A9EC09EA77A955A5D63FAD88EFB6F01B52728BD480810041B35B335770C06CC960EDF226FE1B24A6B1A7DE4EDFFD9A308E05D94751F9D1E4E0ED7604C502776590E5A7F58059BC29B0FB0B5AEBC4BEAB21E2CF9AAF87654EEA9F99A5B1A9061680A9AC42162D54CBD5AF8B5C9208FFE3610301CD0CCBC17036F05926B72B733A3547140233F6E81C6BBCD279971DF1CD1623419188778368AF8907FFC59C84765DCBFC5245AB1297D210D3A136E7AFA2BB9D91B46A8948215994D78F9302E4C4C24A894F9F76D65994A55D881A68AD1", 16);
        RSAPublicKey pk = (RSAPublicKey) rsa.generatePublic(
                new RSAPublicKeySpec(mod, new BigInteger("010001", 16))
        );
        return pk;
    }

    @Provides
    @Singleton
    public ListeningExecutorService threadPool() {
        // Daemon threads do not keep the JVM running at exit; they are named pool-0, pool-1 and so
        // on.
        ThreadFactory factory = new ThreadFactoryBuilder().setDaemon(true).setNameFormat("pool-%d").build();
        // Twice the CPU count with a floor of four: 8 cores give 16 threads, a single core gives
        // 4.
        int threads = Math.max(4, (Runtime.getRuntime().availableProcessors() * 2));
        ExecutorService pool = Executors.newFixedThreadPool(threads, factory);
        // Wrapping the pool lets callers receive ListenableFutures from submitted tasks.
        return MoreExecutors.listeningDecorator(pool);
    }

    @Provides
    @Singleton
    @Named("presets")
    public List<TextureImage> presetTextures(Presets presets) {
        // The list is a new copy of the map's values, so changes to the list do not affect the
        // Presets map, though the TextureImage objects are the same instances.
        return new ArrayList<>(presets.getTextures().values());
    }
}
